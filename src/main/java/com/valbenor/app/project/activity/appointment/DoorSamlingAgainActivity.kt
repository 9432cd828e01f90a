/*
 * Shows a DoorSamplingFragment under a header with a back button. initData adds the fragment to
 * fgmContent, then reads the MyServiceResponse that newIntent stored and hands it to the fragment
 * through setData. Callers should build the Intent with newIntent so the "service_data" extra
 * exists.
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

class DoorSamlingAgainActivity : BaseAct() {
    /**
     * One fragment instance is created with the activity and reused for the add and for setData.
     */
    private val samplingFragment = DoorSamplingFragment()
    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text="上门采样"
        // commit() only schedules the transaction, so the setData call below runs before the
        // fragment is attached.
        supportFragmentManager.beginTransaction().add(R.id.fgmContent, samplingFragment)
            .commit()
        // The cast is non-null, so a missing extra or one of another type throws here.
        val serviceData = intent.getSerializableExtra("service_data") as MyServiceResponse
        samplingFragment.setData(serviceData)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_door_sampling_again
    }

    override fun initListener() {

    }

    companion object {
        fun newIntent(context: Context, data: MyServiceResponse): Intent {
            // The extra key must match the one read in initData.
            return Intent(context, DoorSamlingAgainActivity::class.java).putExtra(
                "service_data",
                data
            )
        }
    }
}
