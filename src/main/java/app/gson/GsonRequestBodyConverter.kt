package app.gson

import bc.e_2
import mb.e0_2
import mb.z_2
import retrofit2.Converter
import v5.f_2
import v5.v_2
import java.io.OutputStreamWriter
import java.nio.charset.Charset

/**
 * Gson请求对象转换器
 */
class GsonRequestBodyConverter<T>(gson: f_2, adapter: v_2<T>) : Converter<T, e0_2?> {

    /**
     * Declares UTF-8, which matches the charset the writer encodes with.
     */
    val mediaType = z_2.g.b("application/json; charset=UTF-8")

    val charset = Charset.forName("UTF-8")

    val gson: f_2? = gson

    val adapter: v_2<T>? = adapter

    override fun convert(value: T): e0_2? {
        val buffer = e_2()
        val writer = OutputStreamWriter(buffer.B(), charset)
        val jsonWriter = gson?.p(writer)
        adapter?.f(jsonWriter, value)
        jsonWriter?.close()
        // The buffer is read only after the writer is closed, so nothing written is left pending.
        return e0_2.a.a(buffer.L(), mediaType)
    }

}
