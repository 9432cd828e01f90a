package app.integration

import android.app.Activity
import com.alipay.sdk.app.AuthTask
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.ToastUtils
import com.cmic.sso.sdk.auth.AuthnHelper
import com.cmic.sso.sdk.auth.TokenListener
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Log-in through WeChat, Alipay and the carrier's one-tap service. WeChat and Alipay answer with
 * an authorization code on the bus ("wx_login_code" from wxapi.WXEntryActivity, "ali_login_code"
 * from here), which the log-in screens exchange with the server; the carrier answers the
 * screen's own TokenListener.
 */
object ThirdPartyLogin {

    private const val CMCC_APP_ID = "YOUR_CMCC_APP_ID"

    private const val CMCC_APP_KEY = "YOUR_CMCC_APP_KEY"

    // The signed request for Alipay's quick log-in (alipay.open.auth.sdk.code.get).
    private const val ALIPAY_AUTH_INFO = "apiname=com.alipay.account.auth&app_id=YOUR_ALIPAY_APP_ID" +
        "&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get" +
        "&pid=YOUR_ALIPAY_PID&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=YOUR_ALIPAY_TARGET_ID" +
        "&sign_type=RSA2&sign=YOUR_ALIPAY_AUTH_SIGN"

    /**
     * After authV2 returns, the bus post and the toast run on the main thread. The scope is never
     * cancelled.
     */
    private val scope = MainScope()

    /**
     * Asks WeChat for a log-in code; without WeChat installed only a toast is shown.
     */
    fun loginWithWechat(activity: Activity) {
        // When WeChat is missing, only the toast is shown and nothing is posted on the bus.
        val api = installedWechat(activity) ?: return
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // snsapi_userinfo asks for the profile as well as the openid. The state is a fixed tag
        // that comes back with the code.
        req.state = "wechat_login"
        api.sendReq(req)
    }

    /**
     * Asks Alipay for a log-in code off the main thread; an accepted authorization (resultStatus
     * "9000") posts its auth code on the bus, anything else shows a toast.
     */
    fun loginWithAlipay(activity: Activity) {
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                // authV2 blocks until Alipay returns, so it must stay off the main thread.
                AuthTask(activity).authV2(ALIPAY_AUTH_INFO, true)
            }
            if (result["resultStatus"] == "9000") {
                // A 9000 result without an auth_code still posts, with an empty code.
                BusUtils.post("ali_login_code", authCode(result["result"] ?: ""))
            } else {
                ToastUtils.showShort("支付宝授权失败")
            }
        }
    }

    /**
     * Starts the carrier's one-tap log-in; the answer (resultCode, token) reaches [listener].
     */
    fun loginWithCmcc(activity: Activity, listener: TokenListener) {
        AuthnHelper.getInstance(activity).loginAuth(CMCC_APP_ID, CMCC_APP_KEY, listener)
    }

    /**
     * The auth_code of an Alipay result such as "success=true&result_code=200&auth_code=X", or ""
     * when it has none.
     */
    private fun authCode(result: String): String {
        // "a=1&auth_code=X=Y" gives "X=Y": limit 2 keeps any later '=' in the value, and the first
        // auth_code found wins.
        return result.split("&")
            .map { it.split("=", limit = 2) }
            .firstOrNull { it.size == 2 && it[0] == "auth_code" }
            ?.get(1) ?: ""
    }
}
