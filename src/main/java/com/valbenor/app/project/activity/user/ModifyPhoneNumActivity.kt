/*
 * Shows the user's current phone number from the cached user info, and opens the phone update
 * screen when the change button is tapped. The title and number are set in initData, while click
 * handlers are set in initViews and initListener.
 */
package com.valbenor.app.project.activity.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.valbenor.app.project.R
import com.valbenor.base.BaseAct
import app.ui.setDebouncedClickListener
import app.integration.UserManager

class ModifyPhoneNumActivity : BaseAct() {
    companion object {

    }
    override fun initViews() {
        findViewById<TextView>(R.id.tvChangePhone).setDebouncedClickListener {
            startActivity(UpdatePhoneNumActivity.Launcher.newIntent(this))
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
    }

    override fun initData(bundle: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "更换手机号"
        // Reads the phone number from UserManager's cached user info and does not fetch it again.
        findViewById<TextView>(R.id.tvCurrentPhone).text = "当前手机号码为 ${UserManager.getUserInfo()?.phone}"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_phone_num
    }
}
