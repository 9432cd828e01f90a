/*
 * Hosts a DoorSamplingFragment under the face-appointment title. It passes the fragment the
 * MyServiceResponse that createIntent puts under "service_data". initData adds the fragment to
 * fgmContent and then hands it the data through setData.
 */
package com.valbenor.app.project.activity.appointment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.fragment.DoorSamplingFragment
import com.valbenor.base.BaseAct
import app.ui.setDebouncedClickListener

class FaceAppointmentActivity : BaseAct() {

    /**
     * A new fragment is made with each activity instance.
     */
    private val fragment = DoorSamplingFragment()

    override fun getLayoutId() = R.layout.activity_face_appointment

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener { finish() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "预约面诊"
        supportFragmentManager.beginTransaction().add(R.id.fgmContent, fragment).commit()

        // The cast is non-null, so a missing extra throws here.
        val serviceBean = intent.getSerializableExtra("service_data") as MyServiceResponse

        // commit is asynchronous, so setData runs before the fragment is attached.
        fragment.setData(serviceBean)
    }

    override fun initListener() {
    }

    companion object {
        fun createIntent(context: Context, data: MyServiceResponse): Intent {
            return Intent(context, FaceAppointmentActivity::class.java).putExtra(
                "service_data", data
            )
        }
    }

}
