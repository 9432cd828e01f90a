/*
 * Receives JPush callbacks, logs the alias, tag, mobile-number and connection results, and routes
 * notifications whose extras carry an "extras" entry to the single-product order detail screen.
 * When such a notification arrives while the app is in the foreground, a confirmation dialog is
 * shown; tapping the notification opens the order directly. Both paths end in openOrderDetail.
 * Notifications without that entry, and arrivals while the app is in the background, go to the
 * JPush default handling.
 */
package com.valbenor.app.project.receiver

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.valbenor.app.project.activity.order.SingleProductOrderDetailActivity
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import org.json.JSONObject

class MyJPushReceiver : JPushMessageReceiver() {

    private val tag = "MyJPushReceiver"
    override fun onAliasOperatorResult(context: Context?, message: JPushMessage?) {
        super.onAliasOperatorResult(context, message)
        // Writes the whole result object to the log file at error level, not just its alias.
        LogUtils.file(Log.ERROR, message)
    }

    override fun onCheckTagOperatorResult(context: Context?, message: JPushMessage?) {
        super.onCheckTagOperatorResult(context, message)
        LogUtils.dTag(tag+"onCheckTagOperatorResult",message?.alias)
    }

    override fun onConnected(context: Context?, isConnected: Boolean) {
        super.onConnected(context, isConnected)
        LogUtils.dTag(tag+"onConnected",isConnected)
    }

    override fun onMessage(context: Context?, message: CustomMessage?) {
        super.onMessage(context, message)
        LogUtils.dTag(tag+"onMessage",message)
    }

    override fun onMobileNumberOperatorResult(context: Context?, message: JPushMessage?) {
        super.onMobileNumberOperatorResult(context, message)
        LogUtils.dTag(tag+"onMobileNumberOperatorResult",message?.alias)
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        LogUtils.dTag(tag+"onNotifyMessageArrived",message)
        // Only payloads whose extras JSON carries an "extras" key are routed to order detail;
        // anything else falls through to the default JPush handling. A null or empty extras string
        // is read as "{}", which has no "extras" key.
        val extrasJson = JSONObject(message?.notificationExtras.takeUnless { it.isNullOrEmpty() } ?: "{}")
        // isNull is true both when the key is missing and when it maps to JSON null, so either
        // case falls back to the default handler.
        if (extrasJson.isNull("extras")) {
            super.onNotifyMessageArrived(context, message)
        } else if (AppUtils.isAppForeground()){
            // The raw string is parsed again here. It is non-empty because the "extras" key was
            // found in it.
            val orderExtrasJson = JSONObject(message?.notificationExtras)
            val customDialog = MakeSureDialogFragment()
            customDialog.setTitleText(message?.notificationTitle ?: "")
            customDialog.setDesc(message?.notificationContent ?: "")
            customDialog.setOnConfirm{
                openOrderDetail(orderExtrasJson, context)
            }
            (ActivityUtils.getTopActivity() as? FragmentActivity)?.supportFragmentManager
                ?.let { customDialog.show(it, "MakeSureDialogFragment") }
        }else{
            super.onNotifyMessageArrived(context, message)
        }

    }

    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageDismiss(context, message)
        LogUtils.dTag(tag+"onNotifyMessageDismiss",message)
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        LogUtils.v(Log.ERROR, tag+"onNotifyMessageOpened",message)
        // Uses the same empty-to-"{}" fallback as on arrival, so a notification without extras
        // opens through the default handler.
        val extrasJson = JSONObject(message?.notificationExtras.takeUnless { it.isNullOrEmpty() } ?: "{}")
        if (extrasJson.isNull("extras")) {
            super.onNotifyMessageOpened(context, message)
        } else{
            val orderExtrasJson = JSONObject(message?.notificationExtras)
            openOrderDetail(orderExtrasJson, context)
        }
    }

    private fun openOrderDetail(jsonObject: JSONObject, context: Context?){

        // The "extras" value is itself a JSON string and is parsed a second time; for extras
        // {"extras":"{\"orderId\":\"42\"}"}, orderId is "42". A missing key or non-JSON text makes
        // org.json throw JSONException.
        val orderId = JSONObject(
            jsonObject.getString("extras")
        ).getString("orderId")
        LogUtils.d(orderId)
        context?.let {
            val intent = SingleProductOrderDetailActivity.createIntent(context, orderId)
            // The context here is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
            // start an activity from such a context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun onTagOperatorResult(context: Context?, message: JPushMessage?) {
        super.onTagOperatorResult(context, message)
        LogUtils.dTag(tag+"onTagOperatorResult",message?.alias)
    }
}
