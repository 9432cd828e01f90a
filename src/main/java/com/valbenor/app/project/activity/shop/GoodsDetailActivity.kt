/*
 * Shows a goods detail screen built from the activity_goods_detail layout; it sets the header
 * title in code and closes itself when the back button is tapped, and other screens open it
 * through the intent that Launcher builds.
 */
package com.valbenor.app.project.activity.shop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.valbenor.app.project.R
import com.valbenor.base.BaseAct
import app.ui.setDebouncedClickListener

class GoodsDetailActivity: BaseAct() {
    companion object Launcher {

        /**
         * The intent carries no extras, so this screen gets no item-specific data from its caller.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, GoodsDetailActivity::class.java)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_goods_detail
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.backButton).setDebouncedClickListener {
            finish()
        }
    }

    override fun initListener() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleText).text = "商品详情"
    }
}
