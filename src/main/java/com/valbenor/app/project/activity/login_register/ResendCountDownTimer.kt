/*
 * Runs the resend lockout for InputVerificationCodeActivity. Once a second it writes the seconds
 * left into the countdown text and keeps the resend area disabled, and onFinish enables it again.
 */
package com.valbenor.app.project.activity.login_register

import android.os.CountDownTimer
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.valbenor.app.project.R

class ResendCountDownTimer(private val activity: InputVerificationCodeActivity, millisInFuture: Long) :
    CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 59400 ms remaining is shown as (59).
        val secondsRemaining = (millisUntilFinished / 1000).toInt()
        activity.findViewById<TextView>(R.id.tvCountdown).text="($secondsRemaining)"
        activity.findViewById<LinearLayoutCompat>(R.id.llResend).isEnabled=false
    }

    override fun onFinish() {
        activity.findViewById<LinearLayoutCompat>(R.id.llResend).isEnabled=true
    }
}
