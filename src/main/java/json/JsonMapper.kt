package json

import app.gson.GsonHolder

/**
 * JSON through the app's shared Gson ([GsonHolder.gson]).
 */
class JsonMapper {

    fun toJson(src: Any?): String {
        return GsonHolder.gson.toJson(src)
    }

    /**
     * Null or empty [json] gives null.
     */
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return GsonHolder.gson.fromJson(json, clazz)
    }
}
