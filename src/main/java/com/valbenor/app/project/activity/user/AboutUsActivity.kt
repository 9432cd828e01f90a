/*
 * Shows the app's about screen: initData sets the title and a fixed version label, and initViews
 * wires a back button and an update button. The update button opens a MakeSureDialogFragment whose
 * confirm action calls openMarket with this app's own package name, which sends the user to its
 * store listing. createIntent gives callers the intent that launches this screen.
 */
package com.valbenor.app.project.activity.user

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.valbenor.app.project.R
import com.valbenor.base.BaseAct
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.ToastUtils
import app.ui.setDebouncedClickListener

class AboutUsActivity : BaseAct() {

    override fun getLayoutId(): Int = R.layout.activity_about_us

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "关于我们"
        // The version shown is this literal and is not read from the installed package, so
        // changing the displayed version means editing this text.
        findViewById<TextView>(R.id.tvVersion).text = "当前版本：1.3.4"
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvUpdate).setDebouncedClickListener {
            val confirm = MakeSureDialogFragment()
            confirm.setTitleText("温馨提示")
            confirm.setDesc("请确认是否跳转应用商店更新示例应用?")
            confirm.setOnConfirm {
                // An empty store package makes openMarket skip setPackage, so any installed app
                // that handles market links may answer, possibly through a chooser.
                openMarket(packageName, "")
            }
            confirm.show(supportFragmentManager, "MakeSureDialogFragment")
        }
    }

    // Opens the store page of appPkg, restricted to storePkg when one is given
    fun openMarket(appPkg: String, storePkg: String?) {
        val uri = Uri.parse("market://details?id=$appPkg")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // The store page is started in its own task rather than on top of this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Both null and "" skip the restriction; a value such as a store's package name limits the
        // intent to that one app.
        if (storePkg.isNullOrEmpty().not())
            intent.setPackage(storePkg)
        // If no app handles market links, startActivity throws ActivityNotFoundException, which is
        // told to the user.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort("未找到应用商店")
        }
    }

    override fun initListener() {

    }

    companion object {

        /**
         * Needs only a Context, because the screen takes no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, AboutUsActivity::class.java)
        }
    }
}
