/*
 * Reads the whole response body as text and checks its top-level code field before decoding. Code
 * 200 is decoded with the TypeAdapter. Code 305 posts a login_overdue bus event and fails. Any
 * other code fails with the msg or data string when it is non-empty, or else with a generic error.
 */
package app.gson

import com.blankj.utilcode.util.BusUtils
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter

/**
 * Gson响应转换器
 */
class GsonResponseBodyConverter<T>(val gson: Gson, val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T? {
        val data = value.string()
        if (data.isEmpty()) {
            throw RuntimeException("数据返回response为空")
        }

        val jsonObject = JSONObject(data)
        // get throws when code is missing. The match is on a boxed Int, so a code sent as the
        // string "200" or as 200.0 falls to the else branch.
        when (jsonObject.get("code")) {
            200 -> {
                try {
                    return this.adapter.fromJson(data)
                } catch (e: Exception) {
                    throw RuntimeException("Json解析错误")
                }
            }
            305 -> {
                // 登录过期
                BusUtils.post("login_overdue")
                throw RuntimeException("登录过期了，请重新登录")
            }
            else -> {
                if (jsonObject.has("msg")) {
                    val msgTmp = jsonObject.get("msg")
                    if (msgTmp is String && msgTmp.isNotEmpty()) {
                        throw RuntimeException(msgTmp)
                    }
                }

                if (jsonObject.has("data")) {
                    val dataTmp = jsonObject.get("data")
                    if (dataTmp is String && dataTmp.isNotEmpty()) {
                        throw RuntimeException(dataTmp)
                    }
                }
            }
        }
        throw Exception("数据异常")
    }

}
