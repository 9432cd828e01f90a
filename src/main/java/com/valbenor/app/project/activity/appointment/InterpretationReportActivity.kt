/*
 * Hosts a DoorSamplingFragment in fgmContent under the report-interpretation title. It feeds the
 * fragment the MyServiceResponse passed under "service_data". The fragment is added first and
 * given its data right after.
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

class InterpretationReportActivity : BaseAct() {

    /**
     * Each instance of this activity builds its own fragment.
     */
    private val fragment = DoorSamplingFragment()

    override fun getLayoutId() = R.layout.activity_interpretation_report

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener { finish() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "预约报告解读"
        supportFragmentManager.beginTransaction().add(R.id.fgmContent, fragment).commit()

        // A missing "service_data" extra makes this non-null cast throw.
        val serviceBean = intent.getSerializableExtra("service_data") as MyServiceResponse
        // Because commit only schedules the transaction, the fragment receives its data before it
        // is attached.
        fragment.setData(serviceBean)
    }

    companion object {
        fun createIntent(context: Context, data: MyServiceResponse): Intent {
            // The key must stay "service_data" to match what initData reads.
            return Intent(
                context,
                InterpretationReportActivity::class.java,
            ).putExtra("service_data", data)
        }
    }
}
