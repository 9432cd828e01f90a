package com.valbenor.app.project.activity.appointment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.valbenor.app.project.R
import com.valbenor.app.project.adapter.FragmentAdapter
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.fragment.DoorSamplingFragment
import com.valbenor.app.project.fragment.MailSamplingFragment
import com.valbenor.app.project.fragment.StoreSamplingFragment
import com.valbenor.base.BaseAct
import com.valbenor.base.widget.NoScrollViewPager
import com.google.android.material.tabs.TabLayout
import app.ui.setDebouncedClickListener

/**
 * Books (or rebooks) a single-product sampling task: one tab per way of sampling, 上门采样,
 * 到店采样 and 邮寄采样, each sending its own samplingType ("1", "2", "3").
 */
class AppointmentNowActivity : BaseAct() {

    /**
     * Parallel to the pages: the title at each index labels the fragment at the same index.
     */
    private val titles = listOf("上门采样", "到店采样", "邮寄采样")

    /**
     * The pages are created with the activity, so setData reaches them before they are attached.
     */
    private val doorSamplingFragment = DoorSamplingFragment()
    private val storeSamplingFragment = StoreSamplingFragment()
    private val mailSamplingFragment = MailSamplingFragment()

    override fun getLayoutId() = R.layout.activity_appointment_now

    override fun initViews() {
        // The screen closes without setting a result, so the caller gets no answer from it.
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener { finish() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "立即预约"
        // The cast fails if the extra is absent, so start this screen only through createIntent
        // or buildIntent.
        val serviceBean = intent.getSerializableExtra("service_data") as MyServiceResponse

        // Every page gets the service before the pager builds its view, which is where the
        // fragments read it.
        doorSamplingFragment.setData(serviceBean)
        storeSamplingFragment.setData(serviceBean)
        mailSamplingFragment.setData(serviceBean)

        val viewPager = findViewById<NoScrollViewPager>(R.id.viewPager)
        // The pages are listed in the same order as titles: door, store, mail.
        viewPager.adapter = FragmentAdapter(
            listOf(doorSamplingFragment, storeSamplingFragment, mailSamplingFragment),
            supportFragmentManager
        )
        // Swiping is off, since the pages hold a map and horizontal lists; pages change through
        // the tabs.
        viewPager.setScroll(false)

        findViewById<TabLayout>(R.id.tabLayout).apply {
            // setupWithViewPager rebuilds the tabs from the pager adapter, which has no titles,
            // so the titles are written afterwards by position.
            setupWithViewPager(viewPager)
            // getTabAt returns null past the last page, and that title is then skipped instead of
            // throwing.
            titles.forEachIndexed { index, title -> getTabAt(index)?.text = title }
        }

        // A task already booked opens on the tab of its sampling type; a new one opens on 上门采样.
        viewPager.currentItem = when (serviceBean.samplingType) {
            "2" -> 1
            "3" -> 2
            else -> 0
        }
    }

    /**
     * There is nothing to wire here, because setupWithViewPager already connects the tab clicks to
     * the pager.
     */
    override fun initListener() {
    }

    companion object {
        /**
         * The extra key must match the one initData reads.
         */
        fun createIntent(context: Context, data: MyServiceResponse): Intent {
            return Intent(context, AppointmentNowActivity::class.java).putExtra(
                "service_data", data
            )
        }

        /**
         * The same intent as createIntent, under the name the web page callers use.
         */
        fun buildIntent(context: Context, data: MyServiceResponse): Intent {
            return createIntent(context, data)
        }
    }
}
