package app.gson

import v5.f_2

/**
 * gson 持有者
 */
object GsonHolder {

    /**
     * One shared instance, used by GsonConverterFactory.create().
     */
    val gson = f_2()

}
