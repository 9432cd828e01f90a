/*
 * Service upgrade page that shows only a fixed title and a back arrow, which finishes the
 * activity; it loads no data and sets no other listeners.
 */
package com.valbenor.app.project.activity.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.valbenor.app.project.R
import com.valbenor.base.BaseAct
import app.ui.setDebouncedClickListener

/**
 * The generic service upgrade page, opened from a programme's "升级服务" button.
 */
class UpgradeServiceActivity : BaseAct() {

    override fun getLayoutId() = R.layout.activity_upgrade_service

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener { finish() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "升级服务"
    }

    override fun initListener() {
    }

    companion object {
        fun createIntent(context: Context): Intent {
            // No extras are added, so the page looks the same whatever programme opened it.
            return Intent(context, UpgradeServiceActivity::class.java)
        }
    }
}
