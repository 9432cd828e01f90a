/*
 * Handles WeChat SDK callbacks the same way as WXEntryActivity, reporting payment results and
 * login codes as toasts and BusUtils events. The SDK reads each launching or new intent and calls
 * onReq or onResp, and either one finishes the activity. Unlike WXEntryActivity, every response
 * first shows a toast with its type and error code before any other handling.
 */
package com.valbenor.app.project.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valbenor.app.project.bean.response.WxCodeResponse
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.google.gson.Gson

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        api.handleIntent(intent, this)
     }

     override fun onNewIntent(intent: Intent?) {
         super.onNewIntent(intent)
         setIntent(intent)
         api.handleIntent(intent, this)
     }

     override fun onReq(req: BaseReq?) {
         when (req?.type) {
             ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX -> {
             }
             ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX -> {
             }
             else -> {

             }
         }
         finish()
     }

    override fun onResp(resp: BaseResp?) {
        LogUtils.d("微信回调${resp?.errCode}--${resp?.errStr}")
        ToastUtils.showShort("${resp?.type}---${resp?.errCode}")
        if (resp?.type==ConstantsAPI.COMMAND_PAY_BY_WX){
            // Only codes -2, -1 and 0 produce a toast and an event; any other payment code posts
            // nothing before the activity finishes.
            when(resp.errCode){
                -2 -> {
                    ToastUtils.showShort("支付被取消")
                    BusUtils.post("pay_fail")
                }
                -1 -> {
                    ToastUtils.showShort("支付失败")
                    BusUtils.post("pay_fail")
                }
                0 -> {
                    ToastUtils.showShort("支付成功！")
                    BusUtils.post("pay_success")
                }
            }
        }else{
            // Any non-payment response, including one that carries no code, posts wx_login_code.
            // The JSON round-trip copies matching field names into WxCodeResponse, and an absent
            // code becomes an empty string.
            val wxCodeResponse = Gson().fromJson(Gson().toJson(resp), WxCodeResponse::class.java)
            LogUtils.d(wxCodeResponse?.code)
            BusUtils.post("wx_login_code", wxCodeResponse?.code ?: "")
        }
        finish()
    }
}
