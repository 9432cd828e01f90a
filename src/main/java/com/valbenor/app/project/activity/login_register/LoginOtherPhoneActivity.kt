/*
 * Runs a login screen where the user either enters a phone number to request a verification code
 * or starts WeChat or Alipay sign-in, and every path first requires the agreement checkbox. Phone
 * login is handed to InputVerificationCodeActivity. WeChat and Alipay results arrive here as codes
 * on BusUtils tags, so initData registers the activity and onDestroy unregisters it. Each code
 * goes to LoginActViewModel.loginByCode, and the result is observed with this activity as owner.
 * On success, a needBind of "1" routes to BindPhoneActivity; any other value stores the push
 * alias, user info and token, then closes both login activities through ActivityStackManager.
 */
package com.valbenor.app.project.activity.login_register

import android.content.Context
import android.content.Intent
import android.graphics.Color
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

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider

import integration.PhoneValidator
import app.integration.ThirdPartyLogin
import app.integration.UserManager
import manager.ActivityStackManager
import app.ui.UserTokenStore
import app.ui.setDebouncedClickListener
import app.ui.addAfterTextChangedListener

import cn.jpush.android.api.JPushInterface

import com.valbenor.app.project.R
import com.valbenor.app.project.activity.common.CommonWebView
import com.valbenor.app.project.bean.request.LoginByCodeRequest
import com.valbenor.app.project.bean.response.UserInfoResponse
import com.valbenor.app.project.viewmodel.LoginActViewModel
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils

class LoginOtherPhoneActivity  : BaseAct(){

    companion object {

        /**
         * Builds a plain explicit intent with no extras, so the screen takes no input from its
         * caller.
         */
        fun createIntent(context: Context): Intent {
            return (Intent(context, LoginOtherPhoneActivity::class.java))
        }
    }

    /**
     * Created on first access. A ViewModelProvider scoped to this activity hands back the same
     * instance across configuration changes.
     */
    val viewModel: LoginActViewModel by lazy { ViewModelProvider(this)[LoginActViewModel::class.java] }



    /**
     * Every id looked up with findViewById in this class must exist in this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_login_other_phone
    }

    override fun initViews() {
        // 关闭当前页
        findViewById<TextView>(R.id.tvClose).setDebouncedClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvGetCode).setDebouncedClickListener {
            // Spaces are stripped from the whole string, not only the ends, so "12 34" is sent as
            // "1234".
            val phone = findViewById<AppCompatEditText>(R.id.etPhone).text.toString().trim().replace(" ", "")
            // Checks run in order: empty, then format through PhoneValidator, then the agreement
            // box. The first failure shows a toast and returns, so each tap shows at most one
            // message.
            if (phone.isEmpty()) {
                ToastUtils.showShort("请输入手机号码")
                return@setDebouncedClickListener
            }
            if (!PhoneValidator.isValidPhone(phone)) {
                ToastUtils.showShort("手机号码不合法")
                return@setDebouncedClickListener
            }
            if (!findViewById<CheckBox>(R.id.cbAgreement).isChecked) {
                ToastUtils.showShort("请先勾选协议")
                return@setDebouncedClickListener
            }
            // Passes the cleaned number with fixed remaining arguments. This screen does not
            // finish here, so it stays beneath the code entry screen.
            startActivity(InputVerificationCodeActivity.newIntent(this@LoginOtherPhoneActivity, phone, "", "1", 1))
        }

        findViewById<TextView>(R.id.tvWechatLogin).setDebouncedClickListener {
            // The third-party buttons skip the phone checks and only require the agreement box.
            if (!findViewById<CheckBox>(R.id.cbAgreement).isChecked) {
                ToastUtils.showShort("请先勾选协议")
                return@setDebouncedClickListener
            }
            // In this class, WeChat results are handled only by receiveMessage, which is reached
            // through the "wx_login_code" bus tag.
            ThirdPartyLogin.loginWithWechat(this@LoginOtherPhoneActivity)
        }

        findViewById<TextView>(R.id.tvAlipayLogin).setDebouncedClickListener {
            if (!findViewById<CheckBox>(R.id.cbAgreement).isChecked) {
                ToastUtils.showShort("请先勾选协议")
                return@setDebouncedClickListener
            }
            // In this class, Alipay results are handled only by aliLogin, which is reached through
            // the "ali_login_code" tag.
            ThirdPartyLogin.loginWithAlipay(this@LoginOtherPhoneActivity)
        }

        findViewById<AppCompatEditText>(R.id.etPhone).addAfterTextChangedListener {
            // 输入为空时按钮半透明显示，否则正常显示
            if (it.isEmpty()) {
                // The fade is only visual and the button stays clickable. Whitespace-only input
                // such as " " gives full opacity, but the click handler trims it to empty and
                // still rejects it.
                findViewById<TextView>(R.id.tvGetCode).alpha = 0.5f
            } else {
                findViewById<TextView>(R.id.tvGetCode).alpha = 1f
            }

        }
    }

    /**
     * Left empty because all listeners are attached in initViews.
     */
    override fun initListener() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Registers the @BusUtils.Bus methods below with this instance so the login callbacks can
        // reach it. It is paired with the unregister call in onDestroy.
        BusUtils.register(this)
        // Built once at startup because the agreement text does not depend on any input.
        setupAgreementText()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the registration stops later bus posts from invoking handlers on a destroyed
        // activity.
        BusUtils.unregister(this)
    }

    /**
     * 关闭登录相关页面
     */
    fun finishLoginPages() {
        // The list includes this class itself, so the current screen closes together with
        // LoginActivity.
        val list = ArrayList<Class<*>>()
        list.add(LoginActivity::class.java)
        list.add(LoginOtherPhoneActivity::class.java)
        ActivityStackManager.getInstance().finishActivities(list)
    }

    /**
     * 微信登录回调
     */
    @BusUtils.Bus(tag = "wx_login_code", threadMode = BusUtils.ThreadMode.MAIN)
    fun receiveMessage(code: String) {
        // Reached through the "wx_login_code" bus tag, which is only registered via
        // BusUtils.register(this) in initData. The handler runs on the main thread because it observes
        // LiveData and starts activities.
        LogUtils.d("收到的code=$code")
        // An empty code is dropped silently with no toast.
        if (code.isNotEmpty()) {
            // The request sends "2" and the code. Observing with this activity as owner ties the
            // observer to its lifecycle.
            viewModel.loginByCode(
                LoginByCodeRequest(
                    "2", "", code
                )
            ).observe(this) {
                it.onSuccess {
                    // The bind branch forwards the same code and "2" to BindPhoneActivity and
                    // leaves both login screens open.
                    val userInfoResponse = it as UserInfoResponse
                    // 需要绑定手机号
                    if (userInfoResponse.needBind == "1") {
                        // 跳到绑定手机号界面
                        startActivity(
                            BindPhoneActivity.newIntent(
                                this,
                                code,
                                "2"
                            )
                        )

                    } else {
                        // 保存alias
                        JPushInterface.setAlias(
                            this,
                            666,
                            userInfoResponse.userInfo?.userId.toString()
                        )
                        // 保存用户信息
                        UserManager.saveUserInfo(GsonUtils.toJson(userInfoResponse.userInfo) ?: "")
                        // 保存 token
                        UserTokenStore.setUserToken(userInfoResponse.mobileToken!!)
                        // 关闭栈中的登录页面
                        val list = ArrayList<Class<*>>()
                        // This list holds the same two classes as finishLoginPages and is closed
                        // only after the token has been stored.
                        list.add(LoginActivity::class.java)
                        list.add(LoginOtherPhoneActivity::class.java)
                        ActivityStackManager.getInstance().finishActivities(list)

                    }


                }.onFailure {
                    // On failure only the error message is shown, and this screen stays open for
                    // another attempt.
                    ToastUtils.showShort(it.message)
                }
            }
        }

    }


    /**
     * 支付宝登录回调
     */
    @BusUtils.Bus(tag = "ali_login_code", threadMode = BusUtils.ThreadMode.MAIN)
    fun aliLogin(code: String) {
        // Mirrors receiveMessage with type "3". The only difference is that the login pages are
        // closed through finishLoginPages rather than an inline list.
        if (code.isNotEmpty()) {
            viewModel.loginByCode(
                LoginByCodeRequest(
                    "3", "", code
                )
            ).observe(this) {
                // Success handling follows the same order as receiveMessage (alias, user info,
                // token, then closing pages), so both paths leave the same stored state.
                it.onSuccess {
                    val userInfoResponse = it as UserInfoResponse
                    // 需要绑定手机号
                    if (userInfoResponse.needBind == "1") {
                        // 跳到绑定手机号界面
                        startActivity(
                            BindPhoneActivity.newIntent(
                                this,
                                code,
                                "3"
                            )
                        )

                    } else {
                        // 保存alias
                        JPushInterface.setAlias(
                            this,
                            666,
                            userInfoResponse.userInfo?.userId.toString()
                        )
                        // 保存用户信息
                        UserManager.saveUserInfo(GsonUtils.toJson(userInfoResponse.userInfo) ?: "")
                        // 保存 token
                        UserTokenStore.setUserToken(userInfoResponse.mobileToken!!)
                        // 关闭登录页面
                        finishLoginPages()
                    }


                }.onFailure {
                    // As on the WeChat path, a failure only shows a toast and closes nothing.
                    ToastUtils.showShort(it.message)
                }
            }
        }

    }


    /**
     * 勾选与协议的文本
     */
    fun setupAgreementText() {

        // 创建 SpannableStringBuilder 来构建最终的文本
        val spannableStringBuilder = SpannableStringBuilder()

        // 初始文本部分：
        val initialText = "我已认真阅读，理解并同意"
        // Pieces are appended in reading order. Each link's span offsets are relative to its own
        // SpannableString, so they stay correct wherever it is appended.
        spannableStringBuilder.append(initialText)

        // 第一个链接部分
        val userAgreement = "《星桥用户协议》"
        // The click span covers the whole bracketed title and opens CommonWebView with the user
        // agreement page and a null third argument.
        val userAgreementSpannable = SpannableString(userAgreement).apply {
            setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {

                        startActivity(CommonWebView.buildIntent(
                            this@LoginOtherPhoneActivity,
                            "https://manage.health.example/h5/#/pages/useragreement/useragreement",
                            null
                        ))
                    }
                },
                0, userAgreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Colors exactly the same 0-to-length range as the click span, so the clickable area
            // and the colored area match.
            setSpan(
                ForegroundColorSpan(Color.parseColor("#576DFF")),
                0, userAgreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        spannableStringBuilder.append(userAgreementSpannable)

        // 和连接（不可点击）
        val connectTxt = "和"
        // The connecting text carries no span, so taps on it do nothing.
        spannableStringBuilder.append(connectTxt)

        // 第二个链接部分
        val privacyPolicy = "《星桥隐私策略》"
        // Built the same way as the first link, but it opens the privacy policy page.
        val privacyPolicySpannable = SpannableString(privacyPolicy).apply {
            setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        startActivity(CommonWebView.buildIntent(
                            this@LoginOtherPhoneActivity,
                            "https://manage.health.example/h5/#/pages/privacypolicy/privacypolicy",
                            null
                        ))
                    }
                },
                0, privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(Color.parseColor("#576DFF")),
                0, privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        spannableStringBuilder.append(privacyPolicySpannable)

        // 最后的文本部分：
        val endingText = "并授权星桥获得本机号码"
        // The closing text is also unspanned plain text.
        spannableStringBuilder.append(endingText)

        // 设置到 TextView
        findViewById<TextView>(R.id.tvAgreement).apply {
            this.text = spannableStringBuilder
            movementMethod = LinkMovementMethod.getInstance() // 必须设置以激活点击
        }
    }


}
