/*
 * Activity that inflates R.layout.fgm_new_servie and leaves its view, data and listener hooks
 * empty.
 */
package com.valbenor.app.project.activity

import android.os.Bundle
import com.valbenor.app.project.R
import com.valbenor.base.BaseAct

class TestActivity : BaseAct() {
    override fun getLayoutId(): Int {
        return R.layout.fgm_new_servie
    }

    override fun initViews() {
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initListener() {
    }
}
