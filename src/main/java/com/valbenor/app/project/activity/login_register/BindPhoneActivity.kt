/*
 * Collects a phone number to bind, checks it locally, and hands it on to the verification-code
 * screen. The other_code and login_type extras set by newIntent are read back in the next-button
 * handler and forwarded unchanged, together with jump type 2, which that screen uses to label its
 * confirm button for binding. The next button is only dimmed while the field is empty and stays
 * clickable, so the click handler repeats the empty check itself.
 */
package com.valbenor.app.project.activity.login_register

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import integration.PhoneValidator
import com.valbenor.app.project.R
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import app.ui.addAfterTextChangedListener
import app.ui.setDebouncedClickListener

/**
 * 绑定手机号界面
 */
class BindPhoneActivity : BaseAct() {

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tvBack).setDebouncedClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvNext).setDebouncedClickListener {
            // Spaces anywhere in the input are stripped, so "123 4567" is passed on as "1234567".
            val phoneNumber = findViewById<AppCompatEditText>(R.id.etPhone).text.toString().trim().replace(" ","")
            if (phoneNumber.isEmpty()) {
                ToastUtils.showShort("请输入手机号码")
                return@setDebouncedClickListener
            }
            val isValid = PhoneValidator.isValidPhone(phoneNumber)
            if (!isValid) {
                ToastUtils.showShort("手机号码不合法")
                return@setDebouncedClickListener
            }

            val otherCode = intent.getStringExtra("other_code") ?: ""
            val loginType = intent.getStringExtra("login_type") ?: ""
            startActivity(
                InputVerificationCodeActivity.newIntent(
                    this,
                    phoneNumber,
                    otherCode,
                    loginType,
                    2
                )
            )
        }


        findViewById<AppCompatEditText>(R.id.etPhone).addAfterTextChangedListener {
            if (it.isEmpty()) {
                findViewById<TextView>(R.id.tvNext).alpha = 0.5f
            } else {
                findViewById<TextView>(R.id.tvNext).alpha = 1f
            }
        }
    }

    override fun initListener() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    companion object{

        /**
         * Both extras are read back with an empty-string fallback, so a caller that leaves one out
         * still gets a working screen.
         */
        fun newIntent(context: Context, otherCode: String,type:String): Intent {
            return Intent(context, BindPhoneActivity::class.java)
                .putExtra("other_code", otherCode)
                .putExtra("login_type", type)
        }
    }
}
