package app.integration

import android.app.Activity
import com.alipay.mobile.android.verify.sdk.ServiceFactory
import com.blankj.utilcode.util.LogUtils

/**
 * Alipay face verification.
 */
object FaceVerification {

    /**
     * Starts the face verification the server prepared ([certifyId] and its [url]) for [bizCode].
     * Its outcome is only logged: the screen asks the server for the result when it shows again.
     */
    fun startCertify(activity: Activity, certifyId: String, url: String, bizCode: String) {
        val requestInfo = hashMapOf<String, Any>(
            "url" to url,
            "certifyId" to certifyId,
            "bizCode" to bizCode
        )
        // The callback only logs the response and never reaches the caller, so the screen must ask
        // the server for the result itself.
        ServiceFactory.build().startService(activity, requestInfo) { response ->
            LogUtils.d("实名认证结果: $response")
        }
    }
}
