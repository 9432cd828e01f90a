/*
 * Counts down the payment window, writing the remaining time to tvCountdown each second, and
 * cancels the order through the activity when it reaches zero.
 */
package com.valbenor.app.project.activity.order

import android.os.CountDownTimer
import android.widget.TextView
import integration.TimeFormatter
import com.valbenor.app.project.R

class PayCountdownTimer(
    private val activity: MemberOrderDetailActivity,
    millisInFuture: Long,
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // 更新UI，显示剩余时间
        val timeText = TimeFormatter.formatSeconds(millisUntilFinished / 1000)

        activity.findViewById<TextView>(R.id.tvCountdown).text = timeText
    }

    override fun onFinish() {
        activity.cancelOrder()
    }
}
