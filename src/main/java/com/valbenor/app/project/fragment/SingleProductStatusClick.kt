/*
 * Routes a tap on a single-product service's status button, working as a (TextView) -> Unit
 * callback built for one MyServiceResponse item. After the fragment's sign check, TJ items split
 * on tasktypeCode 071 and then on substatus alone. Each TJ code leads to map navigation, a PDF
 * screen, or a confirm dialog whose action object comes from SingleProductServiceFragment. Other
 * catalogs walk an ordered else-if chain that pairs substatus with the stored view's label, and a
 * tap matching none of it ends in AppointmentNowActivity. Screens start from the fragment, so
 * requireContext and activity!! need it attached.
 */
package com.valbenor.app.project.fragment

import android.widget.TextView
import util.ClipboardHelper
import com.valbenor.app.project.activity.PhysicalExaminationPlanPdfActivity
import com.valbenor.app.project.activity.appointment.AppointmentNowActivity
import com.valbenor.app.project.activity.appointment.SingleProductAppointmentDetailActivity
import com.valbenor.app.project.activity.appointment.SingleProductMailUploadPhotoActivity
import com.valbenor.app.project.activity.common.MapNavigationActivity
import com.valbenor.app.project.activity.common.SingleProductTestReportActivity
import com.valbenor.app.project.activity.order.SingleServiceOrderDetailActivity
import com.valbenor.app.project.activity.pdf.ReportPdfActivity
import com.valbenor.app.project.activity.single_product.LookUpAddressActivity
import com.valbenor.app.project.activity.single_product.ProgrammeDetailActivity
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.TaskResultItem
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson

/**
 * As in the appointment callback, only the constructor's view is read; the invoke argument is
 * ignored.
 */
class SingleProductStatusClick(
    private val fragment: SingleProductServiceFragment,
    private val item: MyServiceResponse,
    private val view: TextView,
) : (TextView) -> Unit {

    override fun invoke(it: TextView) {
        // A true result from showSignDialog ends the tap before any routing.
        if (fragment.showSignDialog(item)) return
        if (item.catalogCode == "TJ") {
            // Tasktype 071 differs from other TJ tasks: 701 opens map navigation instead of the
            // report PDF, 801 opens the plan PDF without the extra "2" argument, and 2011 confirms
            // through MarkSampling301Action rather than the Alt variant.
            if (item.tasktypeCode == "071") {
                when (item.substatus) {
                    "801" -> {
                        // The whole item is serialized with GsonUtils and handed over as a JSON
                        // string.
                        fragment.startActivity(fragment.requireContext().let { ctx ->
                            PhysicalExaminationPlanPdfActivity.newIntent(
                                ctx,
                                GsonUtils.toJson(item)
                            )
                        })
                    }

                    "201", "301", "303", "304", "401", "501", "601", "701" -> {
                        fragment.startActivity(
                            MapNavigationActivity.buildIntent(
                                fragment.requireContext(),
                                item
                            )
                        )
                    }

                    "2011" -> {
                        // The title embeds item.tasktypeName and asks to confirm this task;
                        // MarkSampling301Action is set as the confirm handler.
                        val dialog2 = MakeSureDialogFragment()
                        dialog2.titleText = "是否确认此次${item.tasktypeName}?"
                        dialog2.onConfirm = SingleProductServiceFragment.MarkSampling301Action(fragment, item)
                        dialog2.show(
                            fragment.childFragmentManager,
                            "MakeSureDialogFragment"
                        )
                    }

                    else -> {}
                }
            } else {
                // Unlisted substatus codes in either TJ branch make the tap do nothing.
                when (item.substatus) {
                    "201", "301", "303", "304", "401", "501", "601" -> {
                        fragment.startActivity(
                            MapNavigationActivity.buildIntent(
                                fragment.requireContext(),
                                item
                            )
                        )
                    }

                    "701" -> {
                        // Report results travel as Gson JSON; a null list becomes the text null.
                        fragment.startActivity(
                            ReportPdfActivity.newIntent(
                                fragment.requireContext(),
                                Gson().toJson(item.reportResults),
                                item
                            )
                        )
                    }

                    "801" -> {
                        // This is the same plan PDF screen as for 071, with an extra "2" argument.
                        fragment.startActivity(
                            PhysicalExaminationPlanPdfActivity.newIntent(
                                fragment.requireContext(),
                                GsonUtils.toJson(item),
                                "2"
                            )
                        )
                    }

                    "2011" -> {
                        val dialog2 = MakeSureDialogFragment()
                        dialog2.titleText = "是否确认此次${item.tasktypeName}?"
                        // This dialog matches the 071 one, but confirming runs
                        // MarkSampling301AltAction.
                        dialog2.onConfirm = SingleProductServiceFragment.MarkSampling301AltAction(fragment, item)
                        dialog2.show(
                            fragment.childFragmentManager,
                            "MakeSureDialogFragment"
                        )
                    }

                    else -> {}
                }
            }

        } else {
            // A null substatus books at once whatever the label says; 101 books only when the
            // label reads 立即预约 (book now). Both stop with the limit toast when updateNum is 0.
            if (item.substatus == null || (item.substatus == "101" && view.text == "立即预约")) {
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
            } else if (item.substatus == "102" && view.text == "去支付") {
                // samplingTaskId goes through toString, so a null id arrives as the text null.
                fragment.startActivity(
                    SingleServiceOrderDetailActivity.createIntent(
                        fragment.requireContext(),
                        item.samplingTaskId.toString()
                    )
                )
            } else if ((item.substatus == "103" || item.substatus == "104" || item.substatus == "201" || item.substatus == "202" || item.substatus == "301") && view.text == "查看预约") {
                // Only samplingType 1 opens the detail; any other type makes the tap do nothing.
                if (item.samplingType == "1") {
                    fragment.startActivity(
                        SingleProductAppointmentDetailActivity.createIntent(
                            fragment.activity!!,
                            item.samplingTaskId.toString()
                        )
                    )
                }
            } else if ((item.substatus == "201" || item.substatus == "202" || item.substatus == "301" || item.substatus == "302" || item.substatus == "303" || item.substatus == "304") && view.text == "查看地址") {
                // A samplingType of 2 opens map navigation and 3 opens the address screen; any
                // other type does nothing.
                if (item.samplingType == "2") {
                    fragment.startActivity(MapNavigationActivity.buildIntent(fragment.requireContext(), item))
                } else if (item.samplingType == "3") {
                    fragment.startActivity(
                        LookUpAddressActivity.createIntent(
                            fragment.requireContext(),
                            item
                        )
                    )
                }
            } else if (item.substatus == "307" && view.text == "查看地址") {
                // Code 307 opens the address screen without looking at samplingType.
                fragment.startActivity(LookUpAddressActivity.createIntent(fragment.requireContext(), item))
            } else if (item.substatus == "302" && view.text == "查看预约") {
                fragment.startActivity(
                    SingleProductAppointmentDetailActivity.createIntent(
                        fragment.activity!!,
                        item.samplingTaskId.toString()
                    )
                )
            } else if (item.substatus == "305" && view.text == "确认收货") {
                // Confirming receipt runs MarkSampling306Action as the dialog's confirm handler.
                val dialog2 = MakeSureDialogFragment()
                dialog2.titleText = "是否确认收货?"
                dialog2.onConfirm = SingleProductServiceFragment.MarkSampling306Action(fragment, item)
                dialog2.show(
                    fragment.childFragmentManager,
                    "MakeSureDialogFragment"
                )
            } else if (item.substatus == "306" && view.text == "预约寄件") {
                fragment.startActivity(
                    SingleProductMailUploadPhotoActivity.createIntent(
                        fragment.requireContext(),
                        item
                    )
                )
            } else if ((item.substatus == "308" || item.substatus == "309") && view.text == "复制单号") {
                //308、309状态下，可点击“复制单号”
                ClipboardHelper.copyText(fragment.requireContext(), item.expressNo2)
            } else if ((item.substatus == "401" || item.substatus == "501" || item.substatus == "601") && view.text == "查看报告") {
                //报告未生成
                view.alpha = 0.5F
                // The view is dimmed to half opacity before the toast saying the report is not
                // ready yet; nothing here restores the opacity.
                ToastUtils.showShort("报告还未生成，请耐心等待")
            } else if (item.substatus == "701" && view.text == "查看报告") {
                // Only DP items open a report; a null or empty reportResults makes the tap do
                // nothing, and the first entry must be a TaskResultItem or the cast throws.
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
            } else if (item.substatus == "801" && view.text == "查看方案") {
                if (item.catalogCode == "DP") {
                    // taskResults, not reportResults, feeds the plan screen; its first entry goes
                    // with productId and orderId, and a null or empty list makes the tap do
                    // nothing.
                    item.taskResults?.let {
                        if (it.isEmpty()) {
                            return
                        }
                        fragment.startActivity(
                            ProgrammeDetailActivity.buildIntent(
                                fragment.activity!!,
                                it[0] as TaskResultItem,
                                item.productId, orderId = item.orderId, item
                            )
                        )
                    }
                }
            } else {
                // A non-TJ tap that matches no branch lands here and opens AppointmentNowActivity
                // without the updateNum check. For example, a 102 item whose label is not 去支付 (go
                // pay) ends up here.
                fragment.startActivity(AppointmentNowActivity.createIntent(fragment.activity!!, item))
            }
        }
    }
}
