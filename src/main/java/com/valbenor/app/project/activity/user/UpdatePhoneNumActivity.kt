/*
 * Screen for changing the account phone number: it shows the current phone from UserManager and
 * runs a 60-second countdown on the get-code button. Tapping the button starts the lazily created
 * timer. Each tick disables the button and shows the remaining seconds, and the finish callback
 * enables it again. onDestroy cancels the timer so that it stops touching this activity's views.
 */
package com.valbenor.app.project.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import app.integration.UserManager
import app.ui.setDebouncedClickListener
import com.valbenor.app.project.R
import com.valbenor.base.BaseAct

class UpdatePhoneNumActivity : BaseAct(){
    private val countDownTimer by lazy { PhoneCodeCountDownTimer(this,60 * 1000) }

    override fun getLayoutId() = R.layout.activity_update_phone_num
    override fun initListener() {

    }

    override fun initViews() {
        findViewById<ImageView>(R.id.img_back).setDebouncedClickListener{ finish() }
        findViewById<TextView>(R.id.tv_get_verify_code).setDebouncedClickListener { countDownTimer.start() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).setText("更换手机号")
        findViewById<TextView>(R.id.tv_phone_num).setText("当前手机号："+ UserManager.getUserInfo()?.phone)
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer.cancel()
    }

    internal class PhoneCodeCountDownTimer(private val activity: UpdatePhoneNumActivity, millisInFuture: Long)
        : CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            activity.findViewById<TextView>(R.id.tv_get_verify_code).apply {
                // Integer division truncates, so with 45,300 ms left the label shows 45.
                text = "重新获取 (${ (millisUntilFinished / 1000).toInt() })"
                isEnabled = false
            }
        }

        override fun onFinish() {
            // Only the enabled state is restored; the label keeps the last countdown text.
            activity.findViewById<TextView>(R.id.tv_get_verify_code).isEnabled = true
        }
    }

    companion object Launcher{
        fun newIntent(context: Context): Intent {
            return Intent(context, UpdatePhoneNumActivity::class.java)
        }
    }
}
