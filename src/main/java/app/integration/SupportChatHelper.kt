package app.integration

import android.app.Activity
import app.gson.GsonHolder
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo

/**
 * The customer-service chat (Qiyu Unicorn). Callers use it directly or through [instance].
 */
object SupportChatHelper {

    private const val TITLE = "管家客服"

    /**
     * The getter returns the object itself, so both call styles reach the same state.
     */
    val instance: SupportChatHelper
        get() = this

    /**
     * Tells the chat who the stored user is (a visitor when nobody is logged in) and opens it.
     */
    fun loginSupportUser(activity: Activity) {
        // With no stored user, setUserInfo is skipped and the chat opens without any user data.
        UserManager.getUserInfo()?.let { userInfo ->
            Unicorn.setUserInfo(YSFUserInfo().apply {
                // A null userId stays null instead of becoming the text "null".
                userId = userInfo.userId?.toString()
                // The chat's user data: a JSON list of key/value items it shows to the agent.
                data = GsonHolder.gson.toJson(
                    listOf(
                        mapOf("key" to "real_name", "value" to (userInfo.nickname ?: "")),
                        mapOf("key" to "mobile_phone", "value" to (userInfo.phone ?: "")),
                        mapOf("key" to "avatar", "value" to (userInfo.headUrl ?: ""))
                    )
                )
            })
        }
        Unicorn.openServiceActivity(activity, TITLE, null)
    }

    /**
     * Forgets the chat's user, so the next chat starts as a visitor.
     */
    fun logout() {
        Unicorn.logout()
    }
}
