/*
 * Shows a login screen that offers WeChat, Alipay, one-tap carrier phone login and a fallback to
 * another phone screen. The first three are allowed only while the agreement checkbox is ticked.
 * The phone path gets its token through tokenListener. The WeChat and Alipay codes arrive as
 * BusUtils messages, which works only between the register call in initData and the unregister
 * call in onDestroy. Every path hands its credential to loginViewModel.loginByCode and observes
 * the result. On success it sets the JPush alias, stores the user and the mobile token, and
 * finishes the activity; on failure it shows the error message.
 */
package com.valbenor.app.project.activity.login_register

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import cn.jpush.android.api.JPushInterface

import com.valbenor.app.project.R
import com.valbenor.app.project.activity.common.CommonWebView
import com.valbenor.app.project.bean.request.LoginByCodeRequest
import com.valbenor.app.project.bean.response.UserInfoResponse
import com.valbenor.app.project.view.MultilineTextView
import com.valbenor.app.project.viewmodel.LoginActViewModel
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.cmic.sso.sdk.auth.AuthnHelper
import com.cmic.sso.sdk.auth.TokenListener

import app.integration.ThirdPartyLogin
import app.integration.UserManager

import app.ui.UserTokenStore
import app.ui.setDebouncedClickListener

class LoginActivity : BaseAct() {

    companion object {
        /**
         * Builds a plain intent with no extras, so the screen takes no arguments.
         */
        fun buildIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }
    override fun getLayoutId(): Int = R.layout.activity_login

    /**
     * Left empty because every click handler is set in initViews.
     */
    override fun initListener() {
    }

    private val loginViewModel: LoginActViewModel by lazy { ViewModelProvider(this)[LoginActViewModel::class.java] }

    private val authnHelper: AuthnHelper by lazy {
        AuthnHelper.getInstance(this)
    }

    /**
     * Built once and reused for every tvPhone tap, and it receives the JSON result of the carrier
     * login.
     */
    private val tokenListener: TokenListener by lazy {
        TokenListener { requestCode, result ->
            result ?: return@TokenListener

            LogUtils.d(result.toString())
            dismissLoading()
            // optInt yields 0 when resultCode is absent, so a result without a code reaches the
            // else branch and opens LoginOtherPhoneActivity.
            when (result.optInt("resultCode")) {
                103000 -> { // 成功
                    result.optString("openId")
                    // optString returns an empty string for a missing token, which the filter
                    // drops, so no request is sent; quitAuthActivity below still runs in that
                    // case.
                    result.optString("token")?.takeIf {
                        it.isNotEmpty()
                    }?.let { userToken ->
                        loginViewModel.loginByCode(LoginByCodeRequest("4", "", userToken)).observe(this) {
                            if (it.isSuccess) {
                                val userInfoResponse = it.getOrNull() as UserInfoResponse
                                JPushInterface.setAlias(this, 666, userInfoResponse.userInfo?.userId.toString())
                                // This path stores the user object through saveUser with the
                                // token, defaulting to an empty string. The bus handlers below
                                // instead serialize userInfo to JSON and call saveUserInfo.
                                UserManager.saveUser(userInfoResponse.userInfo!!, userInfoResponse.mobileToken ?: "")
                                UserTokenStore.setUserToken(userInfoResponse.mobileToken!!)
                                finish()
                            } else {
                                ToastUtils.showShort(it.exceptionOrNull()?.message)
                            }
                        }
                    }
                    authnHelper.quitAuthActivity()
                }
                102121 -> { // 取消
                    ToastUtils.showShort("用户取消了")
                }
                200005 -> { // 未允许手机号授权
                    ToastUtils.showShort(" 请打开获取手机号权限")
                }
                // Code 200020 shows no toast and opens no screen, which keeps it out of the else
                // fallback.
                200020 -> {
                }
                else -> {
                    startActivity(LoginOtherPhoneActivity.createIntent(this))
                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Registration lets the @BusUtils.Bus methods below receive posted login codes. It must
        // stay paired with the unregister call in onDestroy.
        BusUtils.register(this)
        setupAgreementText()
    }


    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }


    override fun initViews() {
        findViewById<TextView>(R.id.tvClose).setDebouncedClickListener {
            finish()
        }
        // 微信登录
        findViewById<TextView>(R.id.tvWechat).setDebouncedClickListener {
            // The checkbox is read at each tap, so ticking it later takes effect without
            // rebinding.
            if (findViewById<CheckBox>(R.id.cb).isChecked) {
                ThirdPartyLogin.loginWithWechat(this)
            } else {
                ToastUtils.showShort("请先勾选协议")
            }
        }
        // 支付宝登录
        findViewById<TextView>(R.id.tvAli).setDebouncedClickListener {
            if (findViewById<CheckBox>(R.id.cb).isChecked) {
                ThirdPartyLogin.loginWithAlipay(this)
            } else {
                ToastUtils.showShort("请先勾选协议")
            }
        }
        // 手机号登录
        findViewById<TextView>(R.id.tvPhone).setDebouncedClickListener {
            if (findViewById<CheckBox>(R.id.cb).isChecked) {
                // The spinner is dismissed in tokenListener once a non-null result arrives.
                showLoading()
                ThirdPartyLogin.loginWithCmcc(this, tokenListener)
            } else {
                ToastUtils.showShort("请先勾选协议")
            }
        }
        // 其他方式登录
        findViewById<TextView>(R.id.tvOther).setDebouncedClickListener {
            // This is the only login button that does not require the agreement checkbox.
            startActivity(LoginOtherPhoneActivity.createIntent(this))
        }
    }

    /**
     * MAIN thread mode delivers the code on the UI thread, which observe and startActivity need.
     */
    @BusUtils.Bus(tag = "ali_login_code", threadMode = BusUtils.ThreadMode.MAIN)
    fun aliLogin(code: String) {
        // An empty code sends no request and leaves the screen unchanged.
        if (code.isEmpty()) return
        loginViewModel.loginByCode(LoginByCodeRequest("3", "", code)).observe(this) {
            if (it.isSuccess) {
                val userInfoResponse = it.getOrNull() as UserInfoResponse
                // When needBind is "1", the same code and type "3" are passed to
                // BindPhoneActivity, and this activity stays open.
                if (userInfoResponse.needBind == "1") {
                    startActivity(BindPhoneActivity.newIntent(this, code, "3"))
                } else {
                    JPushInterface.setAlias(this, 666, userInfoResponse.userInfo?.userId.toString())
                    // If serialization returns null, an empty string is stored as the user info.
                    val userInfoJson = GsonUtils.toJson(userInfoResponse.userInfo) ?: ""
                    UserManager.saveUserInfo(userInfoJson)
                    UserTokenStore.setUserToken(userInfoResponse.mobileToken!!)
                    finish()
                }
            } else {
                ToastUtils.showShort(it.exceptionOrNull()?.message)
            }
        }
    }

    @BusUtils.Bus(tag = "wx_login_code", threadMode = BusUtils.ThreadMode.MAIN)
    fun receiveMessage(code: String) {
        LogUtils.d("收到的code=$code")
        if (code.isEmpty()) return
        loginViewModel.loginByCode(LoginByCodeRequest("2", "", code)).observe(this) {
            if (it.isSuccess) {
                val userInfoResponse = it.getOrNull() as UserInfoResponse
                if (userInfoResponse.needBind == "1") {
                    startActivity(BindPhoneActivity.newIntent(this, code, "2"))
                } else {
                    JPushInterface.setAlias(this, 666, userInfoResponse.userInfo?.userId.toString())
                    val userInfoJson = GsonUtils.toJson(userInfoResponse.userInfo) ?: ""
                    UserManager.saveUserInfo(userInfoJson)
                    UserTokenStore.setUserToken(userInfoResponse.mobileToken!!)
                    finish()
                }
            } else {
                ToastUtils.showShort(it.exceptionOrNull()?.message)
            }
        }
    }

    /**
     * Builds the text as a prefix, a clickable agreement title, "和", a clickable privacy title and
     * a suffix. Each title links to its own web page through CommonWebView.
     */
    fun setupAgreementText() {
        val agreementTextView = findViewById<MultilineTextView>(R.id.tvAgreement)
        val builder = SpannableStringBuilder("我已认真阅读，理解并同意")
        
        val agreementString = SpannableString("《星禾用户协议》")
        // Both spans cover the whole title from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text appended afterwards from inheriting the link or the color.
        agreementString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(CommonWebView.buildIntent(this@LoginActivity, "https://manage.portal.example/h5/#/pages/useragreement/useragreement", null))
            }
        }, 0, agreementString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreementString.setSpan(ForegroundColorSpan(Color.parseColor("#576DFF")), 0, agreementString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        
        builder.append(agreementString)
        builder.append("和")
        
        val privacyString = SpannableString("《星禾隐私策略》")
        privacyString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(CommonWebView.buildIntent(this@LoginActivity, "https://manage.portal.example/h5/#/pages/privacypolicy/privacypolicy", null))
            }
        }, 0, privacyString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyString.setSpan(ForegroundColorSpan(Color.parseColor("#576DFF")), 0, privacyString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        builder.append(privacyString)
        builder.append("并授权星禾获得本机号码")

        agreementTextView.setText(builder)
        // Without LinkMovementMethod, the ClickableSpan objects never receive taps, so the titles
        // would only be colored.
        agreementTextView.movementMethod = LinkMovementMethod.getInstance()
        // Assigning the flags leaves tvOther's paint with only the underline flag set. This runs
        // because initData calls this method, not from initViews.
        findViewById<TextView>(R.id.tvOther).paint.flags = Paint.UNDERLINE_TEXT_FLAG
    }
}
