/*
 * Shows a single message. Callers build the launch Intent with createIntent, initData reads the id
 * back, and loadMessageInfo asks the view model for the details. A loading indicator shows while
 * the request runs. The observed Result then either fills the date, title and content views or
 * shows the error text as a toast.
 */
package com.valbenor.app.project.activity.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.GetMessageInfoRequest
import com.valbenor.app.project.bean.response.MessageInfoResponse
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import app.ui.setDebouncedClickListener
import java.text.ParsePosition
import java.text.SimpleDateFormat

class MessageDetailActivity : BaseAct() {
    companion object {
        /**
         * Extra key shared by createIntent and initData; both must use it for the id to arrive.
         */
        private val MESSAGE_ID = "message_id"

        fun createIntent(context: Context, id: String): Intent {
            return Intent(context, MessageDetailActivity::class.java).apply {
                putExtra(MESSAGE_ID, id)
            }
        }
    }

    private val viewModel by lazy {
        ViewModelProvider(this).get(MessageDetailActivityViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_message_detail

    override fun initViews() {
        findViewById<ImageView>(R.id.iv_close).setDebouncedClickListener {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "消息详情"

        // A missing extra still starts a request, just with an empty id.
        intent.getStringExtra(MESSAGE_ID).let { id ->
            loadMessageInfo(id ?: "")
        }
    }

    override fun initListener() {
    }

    fun loadMessageInfo(id: String) {
        showLoading()
        viewModel.getMessageInfo(any = GetMessageInfoRequest(id)).observe(this) {
            dismissLoading()
            if (it.isSuccess) {
                // The cast assumes the repository returns a MessageInfoResponse here; any other
                // type throws.
                val info = it.getOrNull() as MessageInfoResponse
                // Parsing gives null on an empty or malformed sendTime, which is then shown as sent.
                val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(info.sendTime ?: "", ParsePosition(0))

                // A parsed time is shown as a date only: %tF prints year-month-day and drops the
                // hours, minutes and seconds.
                findViewById<TextView>(R.id.tv_message_detail_date).text = if (date == null) info.sendTime else String.format("%tF", date)
                findViewById<TextView>(R.id.tv_message_detail_title).text = info.msgTitle
                findViewById<TextView>(R.id.tv_message_detail_content).text = info.msgContent
            } else {
                // The toast text is null when the failure carries no message.
                ToastUtils.showShort(it.exceptionOrNull()?.message)
            }
        }
    }
}
