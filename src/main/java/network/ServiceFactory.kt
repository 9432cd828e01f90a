package network

import app.gson.GsonConverterFactory
import app.ui.UserTokenStore
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services. The base URLs are settings (system properties), not literals:
 * `app.base.url` for the app's backend and `app.ocr.url` for the address-recognition service.
 * The stored log-in token travels in one request header, [TOKEN_HEADER].
 */
object ServiceFactory {

    /**
     * The header name the server reads the log-in token from.
     */
    const val TOKEN_HEADER = "mobileToken"

    enum class BaseUrlType(val setting: String) {
        BASE("app.base.url"),
        BAIDUOCR("app.ocr.url")
    }

    /**
     * One client serves every service. The token is read on each request, so a new log-in applies
     * without rebuilding anything.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = UserTokenStore.getUserToken()
                val request = chain.request()
                // With no stored token the request goes out unchanged, without the header.
                chain.proceed(
                    if (token.isEmpty()) request
                    else request.newBuilder().header(TOKEN_HEADER, token).build()
                )
            }
            .build()
    }

    fun baseUrl(type: BaseUrlType): String {
        // A missing setting fails when the service is created, not at its first request.
        val url = System.getProperty(type.setting)
            ?: throw IllegalStateException("setting ${type.setting} (the server's base URL) is not set")
        // Retrofit needs a base URL ending in "/", e.g. "host/api" becomes "host/api/".
        return if (url.endsWith("/")) url else "$url/"
    }

    fun <T> create(service: Class<T>, type: BaseUrlType): T =
        Retrofit.Builder()
            .baseUrl(baseUrl(type))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
}
