/*
 * Receives WeChat SDK callbacks and turns payment results and login codes into toasts and BusUtils
 * events for the rest of the app. Each incoming intent goes to the SDK, which calls onReq or
 * onResp here. Both finish the activity afterwards, so it stays open for one callback.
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

open class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        api.handleIntent(intent, this)
     }

     override fun onNewIntent(intent: Intent?) {
         super.onNewIntent(intent)
         // Stores the new intent so getIntent reflects it; api is already set, since only an
         // instance that ran onCreate receives onNewIntent.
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
         // All request types hit empty branches, so a request just closes the activity.
         finish()
     }

     override fun onResp(resp: BaseResp?) {
         LogUtils.d("微信回调${resp?.errCode}--${resp?.errStr}")
         if (resp?.type==ConstantsAPI.COMMAND_PAY_BY_WX){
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
             // Round-trips the response through JSON so WxCodeResponse picks up fields by matching
             // name. Every non-payment response posts wx_login_code, with an empty string when no
             // code is found.
             val wxCodeResponse = Gson().fromJson(Gson().toJson(resp), WxCodeResponse::class.java)
             LogUtils.d(wxCodeResponse?.code)
             BusUtils.post("wx_login_code", wxCodeResponse?.code ?: "")
         }
         finish()
     }
}
