/*
 * Declares a screen on the phone-number update layout whose listener, view and data setup hooks do
 * nothing.
 */
package com.valbenor.app.project.activity.user

import android.os.Bundle
import com.valbenor.app.project.R
import com.valbenor.base.BaseAct

class UpdateMyPhoneActivity : BaseAct(){
    override fun getLayoutId() = R.layout.activity_update_phone_num
    override fun initListener() {

    }

    override fun initViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {
    }

}
