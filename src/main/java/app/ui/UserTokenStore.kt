/*
 * Reads and stores one string under key sp_key_user_token in the userSP preferences, returning an
 * empty string when none is stored.
 */
package app.ui

import com.blankj.utilcode.util.SPUtils

object UserTokenStore {

    fun getUserToken(): String {
        return SPUtils.getInstance("userSP").getString("sp_key_user_token")?:""
    }

    fun setUserToken(userToken: String) {
         SPUtils.getInstance("userSP").put("sp_key_user_token", userToken)
    }
}
