/*
 * Verifies a phone number with an SMS code and then either logs in or binds the number, depending
 * on the login_type extra. Opening the screen requests a code at once, and only a successful send
 * starts the resend countdown. The confirm button reads the typed code and routes to loginByCode
 * for type "1" or bindPhone for types "2" and "3". Each request is observed with this activity as
 * owner and ends in a result handler that dismisses the loading indicator. On success the user
 * info and token are stored and the login screens are closed; on failure the error tip pulses and
 * the input is cleared.
 */
package com.valbenor.app.project.activity.login_register

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.ViewModelProvider

import cn.jpush.android.api.JPushInterface

import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.BindPhoneRequest
import com.valbenor.app.project.bean.request.GetSmsCodeRequest
import com.valbenor.app.project.bean.request.LoginByCodeRequest
import com.valbenor.app.project.bean.response.UserInfoResponse
import com.valbenor.app.project.view.PhoneCode
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ActivityUtils

import app.integration.UserManager
import app.ui.UserTokenStore
import manager.ActivityStackManager
import app.ui.setDebouncedClickListener

class InputVerificationCodeActivity : BaseAct() {

    /**
     * Filled from the other_code extra in initData, empty when that extra is missing; as with any
     * lateinit property, reading it before then throws.
     */
    lateinit var otherCode: String

    val viewModel: InputVerificationCodeViewModel by lazy {
        ViewModelProvider(this)[InputVerificationCodeViewModel::class.java]
    }

    /**
     * Handles the quick-login response: success saves the serialized user info and the token and
     * closes this activity along with the other login screens listed below, while failure keeps
     * the screen open for another attempt.
     */
    fun onLoginResult(result: Result<UserInfoResponse>) {
        dismissLoading()
        if (result.isSuccess) {
            ToastUtils.showShort("登录成功")
            val data = result.getOrNull()!!
            JPushInterface.setAlias(this, 666, data.userInfo?.userId.toString())
            UserManager.saveUserInfo(GsonUtils.toJson(data.userInfo) ?: "")
            UserTokenStore.setUserToken(data.mobileToken!!)
            val actions = arrayListOf(
                LoginActivity::class.java,
                BindPhoneActivity::class.java,
                LoginOtherPhoneActivity::class.java,
                InputVerificationCodeActivity::class.java
            )
            ActivityStackManager.getInstance().finishActivities(actions)
        } else {
            showErrorTip(findViewById<LinearLayout>(R.id.llErrorTip))
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    /**
     * Built lazily on the first successful send and reused for every resend; 60000 ms with
     * one-second ticks gives a 60-second lockout.
     */
    val countDownTimer by lazy {
        ResendCountDownTimer(this, 60000)
    }

    /**
     * Handles the bind response; unlike onLoginResult it first pops every activity above
     * MainActivity, keeping MainActivity itself, and then finishes the listed login screens
     * through ActivityStackManager.
     */
    fun onBindResult(result: Result<UserInfoResponse>) {
        dismissLoading()
        if (result.isSuccess) {
            ToastUtils.showShort("登录成功")
            val data = result.getOrNull()!!
            JPushInterface.setAlias(this, 666, data.userInfo?.userId.toString())
            UserManager.saveUserInfo(GsonUtils.toJson(data.userInfo) ?: "")
            UserTokenStore.setUserToken(data.mobileToken!!)
            ActivityUtils.finishToActivity(MainActivity::class.java, false)
            val actions = arrayListOf(
                LoginActivity::class.java,
                BindPhoneActivity::class.java,
                InputVerificationCodeActivity::class.java
            )
            ActivityStackManager.getInstance().finishActivities(actions)

        } else {
            showErrorTip(findViewById<LinearLayout>(R.id.llErrorTip))
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    /**
     * The countdown starts only after the send succeeds, so a failed request leaves the countdown
     * untouched.
     */
    fun onSmsCodeResult(result: Result<Any?>) {
        dismissLoading()
        if (result.isSuccess) {
            countDownTimer.start()
            ToastUtils.showShort("验证码短信发送成功")
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    /**
     * Sends the login type, the phone number from the extras and the typed code; the loading
     * indicator was already shown by the confirm handler.
     */
    fun loginByCode() {

        val type = intent.getStringExtra("login_type") ?: ""
        val mobileNumber = intent.getStringExtra("phone_code") ?: ""
        val code = findViewById<PhoneCode>(R.id.llEdittexts).getPhoneCode()
        val request = LoginByCodeRequest(type, mobileNumber, code)
        viewModel.loginByCode(request).observe(this) {
            onLoginResult(it)
        }
    }


    /**
     * Same as loginByCode but also sends other_code, which BindPhoneActivity passed through from
     * its own caller.
     */
    fun bindPhone() {
        val type = intent.getStringExtra("login_type") ?: ""
        val mobileNumber = intent.getStringExtra("phone_code") ?: ""
        val code = findViewById<PhoneCode>(R.id.llEdittexts).getPhoneCode()
        val other_code = intent.getStringExtra("other_code") ?: ""

        val request = BindPhoneRequest(type, mobileNumber, code,other_code)
        viewModel.bindPhone(request).observe(this) {
            onBindResult(it)
        }
    }

    /**
     * Shows its own loading indicator because it runs from initData and from the resend area,
     * outside the confirm handler.
     */
    fun requestSmsCode() {
        showLoading()
        val phoneNumber = intent.getStringExtra("phone_code") ?: ""
        viewModel.requestSmsCode(GetSmsCodeRequest(phoneNumber)).observe(this) {
            onSmsCodeResult(it)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_input_verification_code
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tvBack).setDebouncedClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvConfirm).setDebouncedClickListener {
            val code = findViewById<PhoneCode>(R.id.llEdittexts).getPhoneCode()
            if (code.isNullOrEmpty()) {
                ToastUtils.showShort("请输入短信验证码")
                return@setDebouncedClickListener
            }
            showLoading()
            val loginType = intent.getStringExtra("login_type") ?: ""
            // Type "4" and any other value run no request, so the loading indicator is dismissed
            // at once.
            if (loginType == "1") {
                loginByCode() //快捷登录
            } else if (loginType == "2" || intent.getStringExtra("login_type") == "3") {
                bindPhone() //绑定手机号
            } else {
                // 类型 "4" 及其他类型不做处理
                dismissLoading()
            }

        }

        // Clicks reach this only while no countdown is running, because ResendCountDownTimer
        // disables the area on every tick.
        findViewById<LinearLayoutCompat>(R.id.llResend).setDebouncedClickListener {
            requestSmsCode()
        }

        findViewById<PhoneCode>(R.id.llEdittexts).setOnInputListener(object :
            PhoneCode.OnInputListener {
            override fun onInputFinished(code: String?) {
            }

            // Dims the confirm button while the code is empty; the button stays clickable, so the
            // confirm handler guards against empty input itself.
            override fun onInputChanged(code: String?) {
                if (code.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tvConfirm).alpha = 0.5f
                } else {
                    findViewById<TextView>(R.id.tvConfirm).alpha = 1f
                }
            }

            override fun onInputCleared() {
            }
        })
    }

    override fun initListener() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 弹出软键盘时不调整布局
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        // An SMS code is requested as soon as the screen opens, before the user taps anything.
        requestSmsCode()
        otherCode = intent.getStringExtra("other_code") ?: ""
        findViewById<TextView>(R.id.tvSendTip).setText(
            "已发送6位验证码至" + "${intent.getStringExtra("phone_code")}"
        )
        // Jump type 1 labels the confirm button for confirming and 2 for binding; 0, the default
        // when the extra is absent, keeps the layout's own label.
        val jumpType = intent.getIntExtra("jump_type", 0)
        if (jumpType == 1) {
            findViewById<TextView>(R.id.tvConfirm).setText(
                "确定"
            )
        } else if (jumpType == 2) {
            findViewById<TextView>(R.id.tvConfirm).setText(
                "绑定手机号"
            )
        }
    }

    /**
     * Shows the error tip, plays a shrink-and-recover pulse on the given view and clears the code
     * input. The three holders share the same 13 keyframes: the view drops straight to 90% opacity
     * and size, then climbs back to 100% in 0.01 steps. These are spread evenly over 2000 ms, so
     * each of the 12 steps lasts about 167 ms, and the end listener hides the tip again.
     */
    fun showErrorTip(view: View?) {
        findViewById<LinearLayout>(R.id.llErrorTip).visibility = View.VISIBLE
        val alphaHolder =
            PropertyValuesHolder.ofFloat(
                "alpha",
                1f,
                0.9f,
                0.9f,
                0.91f,
                0.92f,
                0.93f,
                0.94f,
                0.95f,
                0.96f,
                0.97f,
                0.98f,
                0.99f,
                1f
            )
        val scaleXHolder =
            PropertyValuesHolder.ofFloat(
                "scaleX",
                1f,
                0.9f,
                0.9f,
                0.91f,
                0.92f,
                0.93f,
                0.94f,
                0.95f,
                0.96f,
                0.97f,
                0.98f,
                0.99f,
                1f
            )
        val scaleYHolder =
            PropertyValuesHolder.ofFloat(
                "scaleY",
                1f,
                0.9f,
                0.9f,
                0.91f,
                0.92f,
                0.93f,
                0.94f,
                0.95f,
                0.96f,
                0.97f,
                0.98f,
                0.99f,
                1f
            )

        val animator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            alphaHolder,
            scaleXHolder,
            scaleYHolder
        )
        animator.duration = 2000
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<LinearLayout>(R.id.llErrorTip).visibility = View.GONE

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        animator.start()
        // The input is cleared right away, not when the animation ends, so a new code can be typed
        // while the tip is still showing.
        findViewById<PhoneCode>(R.id.llEdittexts).clearInput()

    }

    companion object {
        /**
         * phoneCode carries the phone number itself, which every request method and the send tip
         * read back from the phone_code extra.
         */
        fun newIntent(
            context: Context,
            phoneCode: String,
            otherCode: String,
            type: String,
            jumpType:Int
        ): Intent {
            return Intent(context, InputVerificationCodeActivity::class.java)
                .putExtra("phone_code", phoneCode)
                .putExtra("other_code", otherCode)
                .putExtra("login_type", type)
                .putExtra("jump_type", jumpType)
        }
    }
}
