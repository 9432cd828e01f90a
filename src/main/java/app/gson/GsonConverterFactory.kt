/*
 * Retrofit converter factory that builds Gson-backed request and response converters for any
 * declared type, using the adapter that the given Gson instance supplies for that type. create()
 * uses the shared GsonHolder instance, so every factory made that way shares one Gson.
 */
package app.gson

import retrofit2.Converter
import retrofit2.Retrofit
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Gson 转换器
 */
class GsonConverterFactory(val gson: Gson) : Converter.Factory() {

    companion object {

        fun create(): GsonConverterFactory {
            return GsonConverterFactory(GsonHolder.gson)
        }
    }

    override fun requestBodyConverter(
        type: Type?,
        parameterAnnotations: Array<Annotation>?,
        methodAnnotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): GsonRequestBodyConverter<*> {
        // Each call asks Gson for the adapter, and Gson caches adapters per type, so repeat
        // lookups for the same type are cheap.
        val adapter = this.gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return GsonRequestBodyConverter<Any>(gson, adapter)
    }

    override fun responseBodyConverter(type: Type?, annotations: Array<Annotation>?, retrofit: Retrofit?): GsonResponseBodyConverter<out Any> {
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return GsonResponseBodyConverter<Any>(gson, adapter)
    }

}
