package common

import java.io.Serializable

/**
 * The server's envelope for every ApiService answer: `{code, msg, data}`.
 */
class ApiResponse<T>(
    val code: Int,
    val msg: String?,
    /** Null when the server sends none: callers read it as the type they asked for. */
    val data: T
) : Serializable {

    /** The data of a successful answer; an answer without data fails with the server's message. */
    fun getDataOrThrow(): T = data ?: throw RuntimeException(msg ?: "数据异常")
}
