/*
 * Reloads the order every two seconds for up to 24 hours through refreshDetail(true), then closes
 * the activity.
 */
package com.valbenor.app.project.activity.order

import android.os.CountDownTimer

class RefreshTimer(
    private val activity: MemberOrderDetailActivity,
    millisInFuture: Long,
) : CountDownTimer(millisInFuture, 2000) {

    override fun onTick(millisUntilFinished: Long) {
        activity.refreshDetail(true)
    }

    override fun onFinish() {
        activity.finish()
    }
}
