/*
 * Serialises a request object to JSON with the Gson TypeAdapter, writing into an in-memory okio
 * Buffer, then wraps those bytes as a UTF-8 JSON RequestBody.
 */
package app.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import retrofit2.Converter
import java.io.OutputStreamWriter
import java.nio.charset.Charset

/**
 * Gson请求对象转换器
 */
class GsonRequestBodyConverter<T>(gson: Gson, adapter: TypeAdapter<T>) : Converter<T, RequestBody?> {

    val mediaType = "application/json; charset=UTF-8".toMediaType()

    val charset = Charset.forName("UTF-8")

    val gson: Gson? = gson

    val adapter: TypeAdapter<T>? = adapter

    override fun convert(value: T): RequestBody? {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), charset)
        val jsonWriter = gson?.newJsonWriter(writer)
        adapter?.write(jsonWriter, value)
        // Closing the JsonWriter flushes the OutputStreamWriter into the buffer, so the bytes must
        // be read after this line or the body comes out incomplete.
        jsonWriter?.close()
        return buffer.readByteString().toRequestBody(mediaType)
    }

}
