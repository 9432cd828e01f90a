package com.valbenor.app.project.activity.appointment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.fragment.DoorSamplingFragment
import com.valbenor.app.project.fragment.StoreSamplingFragment
import com.valbenor.base.BaseAct
import app.ui.setDebouncedClickListener

/**
 * Rebooks a member's sampling task in the way it was booked: samplingType "2" (到店检测) in
 * StoreSamplingFragment, any other type (上门采样 is "1") in DoorSamplingFragment. Both fragments
 * check for this host to send the member form of their update request.
 */
class MemberAppointmentActivity : BaseAct() {

    override fun getLayoutId() = R.layout.activity_member_appointment

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener { finish() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The cast fails if the extra is absent, so start this screen only through createIntent.
        val serviceBean = intent.getSerializableExtra("service_data") as MyServiceResponse

        // commit() is asynchronous, so setData runs before the fragment is attached, as the
        // fragments expect.
        if (serviceBean.samplingType == "2") {
            // Only samplingType "2" selects the store page. Null, "1" and "3" all get the door
            // page.
            findViewById<TextView>(R.id.tvTitle).text = "到店检测"
            val fragment = StoreSamplingFragment()
            supportFragmentManager.beginTransaction().add(R.id.fgmContent, fragment).commit()
            fragment.setData(serviceBean)
        } else {
            // This branch covers every type other than "2", null included.
            findViewById<TextView>(R.id.tvTitle).text = "上门采样"
            val fragment = DoorSamplingFragment()
            supportFragmentManager.beginTransaction().add(R.id.fgmContent, fragment).commit()
            fragment.setData(serviceBean)
        }
    }

    override fun initListener() {
    }

    companion object {
        /**
         * This is the only way to build the intent that initData casts without a null check.
         */
        fun createIntent(context: Context, data: MyServiceResponse): Intent {
            return Intent(context, MemberAppointmentActivity::class.java).putExtra(
                "service_data", data
            )
        }
    }
}
