/*
 * Counts down once per second, writing the remaining time into the TextView on each tick; at the
 * end it asks the fragment to cancel the response's sampling task, passing "0" when that id is
 * null.
 */
package com.valbenor.app.project.fragment

import android.os.CountDownTimer
import android.widget.TextView
import integration.TimeFormatter
import com.valbenor.app.project.bean.response.MyServiceResponse

internal class SamplingCountdownTimer(
    millisInFuture: Long,
    private val view: TextView,
    private val fragment: SingleProductServiceFragment,
    private val response: MyServiceResponse
): CountDownTimer(millisInFuture, 1000) {
    override fun onFinish() {
        //倒计时结束 取消取样任务
        fragment.cancelSamplingTask(response.samplingTaskId ?: "0")
    }

    override fun onTick(millisUntilFinished: Long) {
        // Whole seconds are passed to TimeFormatter, so 5999 ms shows as 5.
        view.text = "倒计时:${TimeFormatter.formatSeconds(millisUntilFinished / 1000)}"
    }
}
