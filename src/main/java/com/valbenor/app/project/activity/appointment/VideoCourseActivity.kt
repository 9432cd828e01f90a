/*
 * Lists video tutorials and opens the detail screen for the tapped one. initData attaches the
 * adapter and calls loadVideos, which shows a loading indicator and observes the view model's list
 * LiveData. handleVideoList then hides the indicator and either fills the adapter or shows the
 * error message as a toast. Each row shows the item's dataName, and a tap hands the whole item to
 * VideoCourseDetailActivity.createIntent.
 */
package com.valbenor.app.project.activity.appointment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.ProductVideoResponse
import com.valbenor.base.BaseAct
import app.ui.setDebouncedClickListener
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VideoCourseActivity : BaseAct() {

    private val viewModel by lazy {
        ViewModelProvider(this)[VideoCourseActivityViewModel::class.java]
    }

    private val adapter by lazy {
        object : BaseQuickAdapter<ProductVideoResponse, BaseViewHolder>(R.layout.item_video_course_rcy) {
            override fun convert(holder: BaseViewHolder, item: ProductVideoResponse) {
                holder.setText(R.id.tvTitle, item.dataName)
                holder.itemView.setDebouncedClickListener {
                    startActivity(
                        VideoCourseDetailActivity.createIntent(
                            this@VideoCourseActivity,
                            item
                        )
                    )
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_video_course

    override fun initViews() {
        findViewById<ImageView>(R.id.backButton).setDebouncedClickListener { finish() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleText).text = "视频教程"
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        loadVideos()
    }

    override fun initListener() {

    }

    private fun loadVideos() {
        showLoading()
        // The literal "{}" is passed unchanged as the request argument; each call builds a new
        // LiveData and so sends a new request.
        viewModel.fetchVideoList("{}").observe(this) { handleVideoList(it) }
    }

    private fun handleVideoList(result: Result<*>) {
        dismissLoading()
        // The cast relies on the view model emitting a list of ProductVideoResponse, and setList
        // replaces any rows already shown.
        if (result.isSuccess) adapter.setList(result.getOrNull() as MutableList<ProductVideoResponse>) else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, VideoCourseActivity::class.java)
    }
}
