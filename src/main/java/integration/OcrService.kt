package integration

import android.os.Handler
import android.os.Looper
import network.ServiceFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The address-recognition service (base URL: setting app.ocr.url): an access token first, then
 * the recognition of pasted text into its address parts. Requests run off the main thread;
 * answers come back on it.
 */
object OcrService {

    private const val API_KEY = "YOUR_BAIDU_API_KEY"

    private const val SECRET_KEY = "YOUR_BAIDU_SECRET_KEY"

    private val JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * Built on the first request. It is separate from ServiceFactory's client, so no log-in token
     * header is added here.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Answers are posted here so callbacks can touch views directly.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Fetches an access token and gives it to [onToken]; a failed request gives "", which the
     * recognition then refuses.
     */
    fun fetchAccessToken(onToken: (String) -> Unit) {
        val url = ServiceFactory.baseUrl(ServiceFactory.BaseUrlType.BAIDUOCR) +
            "token?grant_type=client_credentials&client_id=$API_KEY&client_secret=$SECRET_KEY"
        // An empty body, because the token endpoint takes its parameters in the query. optString
        // gives "" when access_token is missing.
        post(Request.Builder().url(url).post(ByteArray(0).toRequestBody(null)).build()) { body ->
            onToken(if (body.isEmpty()) "" else JSONObject(body).optString("access_token"))
        }
    }

    /**
     * Recognises the request [json] (BaiduAddressOcrRequest: text, confidence) with [token] and
     * gives [onResult] the answer's JSON object (province, city, county, county_code, detail,
     * person, phonenum …), or "" when the request failed.
     */
    fun recognize(json: String, token: String, onResult: (String) -> Unit) {
        val url = ServiceFactory.baseUrl(ServiceFactory.BaseUrlType.BAIDUOCR) + "address"
        // addQueryParameter encodes the token. A malformed base URL makes toHttpUrl throw here,
        // before any request is sent.
        val httpUrl = url.toHttpUrl().newBuilder()
            .addQueryParameter("access_token", token)
            .build()
        post(Request.Builder().url(httpUrl).post(json.toRequestBody(JSON)).build(), onResult)
    }

    /**
     * Sends [request] and gives [onBody] the body of a successful answer, or "" for a failed one,
     * on the main thread.
     */
    private fun post(request: Request, onBody: (String) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Connection errors and timeouts both end here and give "".
                mainHandler.post { onBody("") }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path. A body that fails while being read counts
                // as a failed request.
                val body = try {
                    response.use { if (it.isSuccessful) it.body?.string() ?: "" else "" }
                } catch (e: IOException) {
                    ""
                }
                // The body is read on OkHttp's thread, and only the callback moves to the main
                // thread.
                mainHandler.post { onBody(body) }
            }
        })
    }
}
