/*
 * Holds the single default Gson instance that GsonConverterFactory.create() uses.
 */
package app.gson

import com.google.gson.Gson

/**
 * gson 持有者
 */
object GsonHolder {

    val gson = Gson()

}
