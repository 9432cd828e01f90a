package com.valbenor.app.project.activity.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.valbenor.app.project.R
import com.valbenor.base.BaseAct
import app.ui.setDebouncedClickListener
import app.integration.UserManager
import app.styleable.ViewIds

class ModifyPhoneNumActivity : BaseAct() {
    companion object {

    }
    override fun initViews() {
        // Opens the phone update screen; this screen stays on the back stack.
        findViewById<TextView>(ViewIds.tvChangePhone).setDebouncedClickListener {
            startActivity(UpdatePhoneNumActivity.Launcher.newIntent(this))
        }
    }

    override fun initListener() {
        findViewById<ImageView>(ViewIds.ivBack).setDebouncedClickListener {
            finish()
        }
    }

    override fun initData(bundle: Bundle?) {
        findViewById<TextView>(ViewIds.tvTitle).text = "更换手机号"
        // If no user info is cached, the safe call yields null and the text shows "null" after the
        // prefix.
        findViewById<TextView>(ViewIds.tvCurrentPhone).text = "当前手机号码为 ${UserManager.getUserInfo()?.phone}"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_phone_num
    }
}
