package app.integration

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.valbenor.app.project.bean.response.CreateOrderResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val WX_APP_ID = "YOUR_WX_APP_ID"

/** The app's WeChat API, registered; null, after a toast, when WeChat is not installed. */
internal fun installedWechat(activity: Activity): IWXAPI? {
    val api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true)
    api.registerApp(WX_APP_ID)
    // Null means the toast has already been shown, so callers return without a message of their
    // own.
    if (!api.isWXAppInstalled) {
        ToastUtils.showShort("您还未安装微信客户端")
        return null
    }
    return api
}

/**
 * Pays an order through WeChat or Alipay. Both end on the bus: "pay_success" or "pay_fail"
 * (WeChat's answer is posted by wxapi.WXPayEntryActivity, Alipay's from here).
 */
object PaymentHelper {

    /**
     * Results and toasts run on the main thread. The scope is never cancelled, so a payment's
     * handling outlives the screen that started it.
     */
    private val scope = MainScope()

    /**
     * Hands the order's WeChat pay request to WeChat; false when WeChat is not installed (a toast
     * says so) or did not take the request.
     */
    fun payWithWechat(activity: Activity, order: CreateOrderResponse): Boolean {
        val api = installedWechat(activity) ?: return false
        val req = PayReq()
        // Every field comes unchanged from the server's order, and the app signs nothing, so sign
        // must match exactly these values.
        req.appId = order.appid
        req.partnerId = order.partnerid
        req.prepayId = order.prepayid
        req.packageValue = order.package1
        req.nonceStr = order.noncestr
        req.timeStamp = order.timestamp
        req.sign = order.sign
        // True only means WeChat took the request. The payment's outcome arrives later on the bus.
        return api.sendReq(req)
    }

    /**
     * Pays [orderInfo] (the server's signed Alipay order string) off the main thread, then posts
     * "pay_success" when Alipay reports it paid (resultStatus "9000") and "pay_fail" otherwise.
     */
    fun payWithAlipay(activity: Activity, orderInfo: String) {
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                // payV2 blocks until Alipay returns, so it must stay off the main thread.
                PayTask(activity).payV2(orderInfo, true)
            }
            when (result["resultStatus"]) {
                "9000" -> {
                    ToastUtils.showShort("支付成功！")
                    BusUtils.post("pay_success")
                }
                "6001" -> {
                    // A cancel (6001) differs from other failures only in its toast. Both post
                    // pay_fail.
                    ToastUtils.showShort("支付被取消")
                    BusUtils.post("pay_fail")
                }
                else -> {
                    ToastUtils.showShort("支付失败")
                    BusUtils.post("pay_fail")
                }
            }
        }
    }
}
