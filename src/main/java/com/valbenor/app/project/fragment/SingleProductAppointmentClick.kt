/*
 * Routes a tap on a single-product service's appointment button to its next screen or action,
 * working as a (TextView) -> Unit callback built for one MyServiceResponse item. The fragment's
 * sign check runs first and can end the tap. Items with catalogCode TJ are then routed by
 * substatus alone, while every other catalog needs both the substatus and the label on the stored
 * view to match. Every path that opens an appointment screen first refuses, with a toast, when
 * updateNum is 0. All screens start from the fragment, so it must be attached when the callback
 * runs.
 */
package com.valbenor.app.project.fragment

import android.widget.TextView
import util.ClipboardHelper
import app.integration.UserManager
import com.valbenor.app.project.activity.appointment.AppointmentNowActivity
import com.valbenor.app.project.activity.appointment.DoorSamlingAgainActivity
import com.valbenor.app.project.activity.appointment.FaceAppointmentActivity
import com.valbenor.app.project.activity.appointment.SingleProductWatchVideoActivity
import com.valbenor.app.project.activity.common.SingleProductTestReportActivity
import com.valbenor.app.project.activity.pdf.ReportPdfActivity
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.TaskResultItem
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson

/**
 * The branches compare against the label of the view given at construction, not the invoke
 * argument, which is never read.
 */
class SingleProductAppointmentClick(
    private val fragment: SingleProductServiceFragment,
    private val item: MyServiceResponse,
    private val view: TextView,
) : (TextView) -> Unit {

    override fun invoke(it: TextView) {
        // A true result from showSignDialog ends the tap here, before any status check.
        if (fragment.showSignDialog(item)) return
        if (item.catalogCode == "TJ") {
            // For TJ items only substatus decides; the label is not read, and unlisted codes do
            // nothing.
            when (item.substatus) {
                "201", "301", "303", "304", "401", "501", "601", "701" -> {
                    // An updateNum of 0 means no rebooking is left: the toast says the rebooking
                    // limit is reached and to contact the butler, and no screen opens.
                    if (item.updateNum == 0) {
                        ToastUtils.showShort("重新预约次数已达上限,如需重新预约请联系管家")
                        return
                    }
                    fragment.startActivity(
                        FaceAppointmentActivity.createIntent(
                            fragment.requireContext(),
                            item
                        )
                    )
                }

                "801" -> {
                    // Gson turns reportResults into a JSON string for the intent; a null list
                    // becomes the text null.
                    fragment.startActivity(
                        ReportPdfActivity.newIntent(
                            fragment.requireContext(),
                            Gson().toJson(item.reportResults),
                            item
                        )
                    )
                }

                "2011" -> {
                    // Code 2011 gets the same guard and target as the group above, in its own
                    // branch.
                    if (item.updateNum == 0) {
                        ToastUtils.showShort("重新预约次数已达上限,如需重新预约请联系管家")
                        return
                    }
                    fragment.startActivity(
                        FaceAppointmentActivity.createIntent(
                            fragment.requireContext(),
                            item
                        )
                    )
                }

                else -> {}
            }
        } else {

            // Non-TJ branches need the exact button text as well; a matching substatus with
            // another label falls through every branch and the tap does nothing.
            if (item.substatus == "102" && this.view.text == "取消订单") {
                val dialog2 = MakeSureDialogFragment()
                dialog2.titleText = "请确认是否需要取消订单?"
                // The cancel runs only from the confirm handler; a null samplingTaskId is sent as
                // "0".
                dialog2.onConfirm = {
                    fragment.cancelSamplingTask(
                        item.samplingTaskId ?: "0"
                    )
                }
                dialog2.show(
                    fragment.childFragmentManager,
                    "MakeSureDialogFragment"
                )
            } else if ((item.substatus == "201" || item.substatus == "202") && this.view.text == "重新预约") {
                // Codes 201 and 202 rebook through AppointmentNowActivity with no team check;
                // fragment.activity!! throws if the fragment is detached.
                if (item.updateNum == 0) {
                    ToastUtils.showShort("重新预约次数已达上限,如需重新预约请联系管家")
                    return
                }
                fragment.startActivity(
                    AppointmentNowActivity.createIntent(
                        fragment.activity!!,
                        item
                    )
                )
            } else if ((item.substatus == "103" || item.substatus == "104" || item.substatus == "301") && this.view.text == "重新预约") {
                if (item.updateNum == 0) {
                    ToastUtils.showShort("重新预约次数已达上限,如需重新预约请联系管家")
                    return
                }
                val userInfo = UserManager.getUserInfo()

                // A missing user, or a null or PT teamType, sends the rebooking to
                // DoorSamlingAgainActivity; any other teamType opens AppointmentNowActivity.
                // Example: teamType PT on substatus 104 opens the door-sampling screen.
                if (userInfo?.teamType == null || userInfo?.teamType == "PT") {
                    //上门采样
                    fragment.startActivity(
                        DoorSamlingAgainActivity.newIntent(fragment.activity!!, item)
                    )

                } else {
                    fragment.startActivity(
                        AppointmentNowActivity.createIntent(
                            fragment.activity!!,
                            item
                        )
                    )
                }
            } else if (item.substatus == "305" && this.view.text == "复制单号") {
                // A null expressNo1 copies an empty string.
                ClipboardHelper.copyText(fragment.requireContext(), item.expressNo1 ?: "")
            } else if (item.substatus == "306" && this.view.text == "视频教程") {
                fragment.startActivity(
                    SingleProductWatchVideoActivity.createIntent(
                        fragment.activity!!,
                        item
                    )
                )
            } else if (item.substatus == "801" && this.view.text == "查看报告") {
                // Only DP items open a report; a null or empty reportResults makes the tap do
                // nothing, and the first entry is cast to TaskResultItem, which throws if it has
                // another type.
                if (item.catalogCode == "DP") {
                    item.reportResults?.let {
                        if (it.isEmpty()) {
                            return
                        }
                        fragment.startActivity(
                            SingleProductTestReportActivity.createIntent(
                                fragment.activity!!,
                                it[0] as TaskResultItem
                            )
                        )
                    }
                }
            }
        }
    }
}
