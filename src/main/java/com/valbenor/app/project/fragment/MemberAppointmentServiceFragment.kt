/*
 * Drives a member's service screen: a status card for the member's current service task, and a
 * grid of rights the member holds. Each resume reloads both, and pull-to-refresh reloads only the
 * services. loadServices observes the view model, hands the list to onServicesLoaded, and that
 * calls bindServiceStatus. bindServiceStatus picks the first active task, keeps it in
 * currentService, sets labels from its status, type code and substatus, and installs click
 * listeners that dispatch on the task's substatus together with the button's current text. Tapping
 * a right depends on currentService having been set by an earlier successful load; it queries a
 * count and then opens a dialog.
 */
package com.valbenor.app.project.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import util.ClipboardHelper
import integration.TimeFormatter
import app.integration.UserManager
import util.loadImage
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.FaceAppointmentActivity
import com.valbenor.app.project.activity.appointment.MemberAppointmentActivity
import com.valbenor.app.project.activity.appointment.SingleProductAppointmentDetailActivity
import com.valbenor.app.project.activity.appointment.SingleProductMailUploadPhotoActivity
import com.valbenor.app.project.activity.appointment.VideoCourseActivity
import com.valbenor.app.project.activity.common.MapNavigationActivity
import com.valbenor.app.project.activity.common.MemberTestCaseActivity
import com.valbenor.app.project.activity.common.MemberTestReportActivity
import com.valbenor.app.project.activity.single_product.LookUpAddressActivity
import com.valbenor.app.project.bean.MyRight
import com.valbenor.app.project.bean.request.MyServicesRequest
import com.valbenor.app.project.bean.request.OutSideNumRequest
import com.valbenor.app.project.bean.request.UpdateSamplingStatusRequest
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.OutSideNumResponse
import com.valbenor.app.project.bean.response.Right
import com.valbenor.app.project.view.MemeberStatusView
import com.valbenor.app.project.view.ShowRightOwnerDialog
import com.valbenor.base.BaseFgm
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.ui.setDebouncedClickListener

/**
 * getLayoutId, initViews, initListener and lazyLoad override BaseFgm hooks, and both initViews and
 * initListener call requireView(), so they only work once the layout has been inflated. Loading is
 * started from onResume rather than from lazyLoad.
 */
class MemberAppointmentServiceFragment : BaseFgm() {
    /**
     * Scoped to this fragment through ViewModelProvider(this) and created on first use. Every load
     * call below returns a fresh observable that is observed with the fragment as lifecycle owner.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(MemberAppointmentServiceViewModel::class.java)
    }
    /**
     * One adapter instance serves the rights grid for the whole life of the fragment; loadRights
     * and the arrow toggle both feed it through setList.
     */
    private val moreRightsAdapter by lazy { MoreRightsAdapter() }
    /**
     * Full merged list of rights built by loadRights. It is cleared and rebuilt on every resume,
     * and displayRights may be this very list or a subList view of it.
     */
    private val allRights = mutableListOf<Right>()
    /**
     * Either allRights itself or allRights.subList(0, 6). subList is a view, not a copy, so it
     * reflects later changes to allRights rather than holding its own items.
     */
    private var displayRights = mutableListOf<Right>()
    private lateinit var footerView: View

    /**
     * First task with activeStatus "1" from the last successful non-empty load, or null before
     * any. An empty or failed reload leaves the previous value in place, and queryOutsideNum
     * refuses to run while this is null.
     */
    private var currentService: MyServiceResponse? = null

    override fun getLayoutId(): Int = R.layout.fgm_member_appointment

    /**
     * The arrow's rotation is the only record of whether the grid is expanded: 0 means collapsed
     * and 180 means expanded, so changing the rotation elsewhere flips what the next tap does.
     */
    override fun initListener() {
        val ivArrowIv = requireView().findViewById<AppCompatImageView>(R.id.ivMoreArrow)
        ivArrowIv.setDebouncedClickListener {
            // Example with 9 rights: collapsed shows 6; a tap turns the arrow to 180 and shows all
            // 9; a second tap returns it to 0 and the first 6.
            if (ivArrowIv.rotation == 0f) {
                ivArrowIv.rotation = 180f
                displayRights = allRights
            } else {
                ivArrowIv.rotation = 0f
                // The size check is needed because subList(0, 6) throws IndexOutOfBoundsException
                // when the list holds fewer than six items.
                displayRights = if (allRights.size > 6) allRights.subList(0, 6) else allRights
            }
            moreRightsAdapter.setList(displayRights)
        }
        // Pull-to-refresh reloads only the service card; the rights grid is rebuilt only in
        // onResume.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadServices()
        }
    }

    override fun initViews() {
        // Inflated with no parent, so layout params from the footer's root element are not
        // applied.
        footerView = LayoutInflater.from(context).inflate(R.layout.footer_more_right, null)
        // Three columns, so the six items of the collapsed grid fill exactly two rows.
        requireView().findViewById<RecyclerView>(R.id.rvMoreRights).layoutManager =
            GridLayoutManager(requireContext(), 3)
        requireView().findViewById<RecyclerView>(R.id.rvMoreRights).adapter = moreRightsAdapter

        // With a header height of 75 and a trigger rate of 0.8, a refresh starts once the header
        // is pulled to 0.8 × 75 = 60.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setHeaderHeight(75f)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setHeaderTriggerRate(0.8f)
    }

    /**
     * Left empty on purpose; onResume loads the data instead, so it also reloads when the user
     * comes back from any activity this fragment opens.
     */
    override fun lazyLoad() {
    }

    /**
     * Each call registers a new observer on a new observable returned by the view model. The
     * request arguments are fixed. The method is public, so it can also be called from outside the
     * fragment.
     */
    fun loadServices() {
        val request = MyServicesRequest("HJ", 1)
        viewModel.loadServiceList(request).observe(this) { result ->
            onServicesLoaded(result)
        }
    }

    /**
     * Always ends the refresh animation first, so a pull never spins forever, including on
     * failure. The card is hidden and shown again only for a successful, non-empty result; a
     * failure shows the exception message as a toast.
     */
    private fun onServicesLoaded(result: Result<List<MyServiceResponse>>) {
        val refresh = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.finishRefresh()
        // Hiding the card before checking the result keeps an empty or failed reload from showing
        // a stale card, although currentService keeps the old task.
        requireView().findViewById<LinearLayout>(R.id.serviceStatusLayout).visibility = View.GONE
        if (result.isSuccess) {
            val response = result.getOrNull() as MutableList<MyServiceResponse>
            // An empty list skips binding entirely, so the card stays hidden and the click
            // listeners from the last bind stay attached to the now hidden views.
            if (!response.isNullOrEmpty()) {
                requireView().findViewById<MemeberStatusView>(R.id.memberStatusView)
                    .setData(response)

                requireView().findViewById<LinearLayout>(R.id.serviceStatusLayout)
                    .visibility = View.VISIBLE

                bindServiceStatus(response)
            }
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    /**
     * Reloading on every resume refreshes the card after returning from rebooking, confirmation,
     * report or address screens, and rebuilds the rights from the current cached user info.
     */
    override fun onResume() {
        super.onResume()
        loadServices()
        loadRights()
    }

    /**
     * Merges rights from two parts of the cached user info, the purchased rights first and then
     * the identity rights, and keeps only those whose insideOrOutside is "1". Duplicates across
     * the two sources are not removed, and a missing user or missing list simply adds nothing.
     */
    private fun loadRights() {
        allRights.clear()
        val userInfo = UserManager.getUserInfo()
        userInfo?.userPurchased?.rights?.let {
            val rightsList = it.filter { r ->
                r.insideOrOutside == "1"
            }
            rightsList.toMutableList().let { allRights.addAll(it) }
        }

        userInfo?.identityVo?.identityRigthVos?.let {
            val rightsList = it.filter { r ->
                r.insideOrOutside == "1"
            }
            rightsList.toMutableList().let { allRights.addAll(it) }
        }

        // More than six rights shows the expand arrow and limits the grid to the first six; six or
        // fewer hides the arrow and shows everything. Example: 4 rights give 4 cells and no arrow;
        // 8 rights give 6 cells and a visible arrow. The arrow's rotation is not reset here.
        if (allRights.size > 6) {
            requireView().findViewById<AppCompatImageView>(R.id.ivMoreArrow)
                .visibility = View.VISIBLE
            displayRights = allRights.subList(0, 6)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivMoreArrow)
                .visibility = View.GONE
            displayRights = allRights
        }
        moreRightsAdapter.setList(displayRights)
    }

    /**
     * Only the first task with activeStatus "1" is shown. When no task is active, nothing is
     * changed: the labels, listeners and currentService from the previous bind all remain.
     */
    private fun bindServiceStatus(response: List<MyServiceResponse>) {
        val showTasks = response.filter { it.activeStatus == "1" }
        if (showTasks.isNotEmpty()) {
            val task = showTasks[0]
            currentService = task
            val status = task.status

            val rootView = requireView()
            val tvTaskTypeTv = rootView.findViewById<TextView>(R.id.tvTaskType)
            val ivTypeIcon = rootView.findViewById<AppCompatImageView>(R.id.ivTaskType)
            val tvStatusDescTv = rootView.findViewById<TextView>(R.id.tvStatusDesc)
            val tvTimeTv = rootView.findViewById<TextView>(R.id.tvTime)
            val selectTimesTv = rootView.findViewById<TextView>(R.id.tvSelectTimes)
            val tvTrackingNumberTv = rootView.findViewById<TextView>(R.id.tvTrackingNumber)
            val trackingNumberButton = rootView.findViewById<TextView>(R.id.tvAction)

            // The top-level status picks the type label and icon. Statuses 1 to 4 depend on the
            // task type code, 5 and 6, 7 and 8 each have a fixed label, and any other status
            // leaves whatever label and icon were set before.
            if (status in arrayOf(1, 2, 3, 4)) {
                tvTaskTypeTv.text = when (task.tasktypeCode) {
                    "071" -> "面诊"
                    "072" -> "采样"
                    else -> ""
                }
                // An unknown type code maps to resource 0, and setBackgroundResource(0) removes
                // the background instead of failing.
                val iconRes = when (task.tasktypeCode) {
                    "071" -> R.drawable.icon_member_observation
                    "072" -> R.drawable.icon_member_sampling
                    else -> 0
                }
                // The icon is set as the view's background, not its image source.
                ivTypeIcon.setBackgroundResource(iconRes)
            } else if (status in arrayOf(5, 6)) {
                tvTaskTypeTv.text = "送检"
                ivTypeIcon.setBackgroundResource(R.drawable.icon_member_songjian)
            }else if (status == 7) {
                tvTaskTypeTv.text = "报告"
                ivTypeIcon.setBackgroundResource(R.drawable.icon_member_report)
            }else if (status == 8) {
                tvTaskTypeTv.text = "方案"
                ivTypeIcon.setBackgroundResource(R.drawable.icon_member_case)
            }

            // These views outlive each bind, so they are reset before the substatus branches.
            // Without the reset, a time row, a tracking number or a secondary button left over
            // from an earlier substatus would stay visible.
            tvTimeTv.visibility = View.GONE
            selectTimesTv.visibility = View.GONE
            tvTrackingNumberTv.visibility = View.GONE
            // Alpha 0.5 is set only in branches whose report is not yet available, so the main
            // button must be restored to full opacity on every bind.
            trackingNumberButton.alpha = 1f
            // Each task type sets the texts for its substatus and then attaches both click
            // listeners. A type code other than "071" or "072" sets no description and no
            // listeners at all.
            when (task.tasktypeCode) {
                "071" -> {
                    // A substatus with no branch, including null, leaves the description and the
                    // main button text from the previous bind. Time ranges show the raw start time
                    // and the end time passed through TimeFormatter, with an empty string when the
                    // end time is null.
                    when (task.substatus) {
                        "201" -> {
                            tvStatusDescTv.text = "管家已为您安排到店面诊，如您有其他安排，还可以选择重新预约～"
                            trackingNumberButton.text = "查看地址"
                            selectTimesTv.visibility = View.VISIBLE
                            selectTimesTv.text = "重新预约"
                            tvTimeTv.visibility = View.VISIBLE
                            tvTimeTv.text =
                                "${task.taskStartTime1}～${TimeFormatter.format(task.taskEndTime1 ?: "")}"
                        }

                        "301" -> {
                            tvStatusDescTv.text = "您已经预约到店面诊，请您查看好地址，于预约时间准时到店面诊～"
                            trackingNumberButton.text = "查看地址"
                            tvTimeTv.visibility = View.VISIBLE
                            tvTimeTv.text =
                                "${task.taskStartTime1}～${TimeFormatter.format(task.taskEndTime1 ?: "")}"
                        }

                        "401" -> {
                            tvStatusDescTv.text = "您已经预约到店面诊，请您查看好地址，于预约时间准时到店面诊～"
                            trackingNumberButton.text = "查看地址"
                            tvTimeTv.visibility = View.VISIBLE
                            tvTimeTv.text =
                                "${task.taskStartTime1}～${TimeFormatter.format(task.taskEndTime1 ?: "")}"
                        }

                        "", "501" -> {
                            trackingNumberButton.alpha = 0.5f
                            tvStatusDescTv.text =
                                "您的采样样本已经完成检测，相应检测报告等待出具中，请注意状态更新～"
                            trackingNumberButton.text = "查看报告"

                        }

                        "601" -> {
                            trackingNumberButton.alpha = 0.5f
                            tvStatusDescTv.text =
                                "您的采样样本已经完成检测，相应检测报告等待出具中，请注意状态更新～"
                            trackingNumberButton.text = "查看报告"
                        }

                        "701" -> {
                            trackingNumberButton.text = "查看报告"
                            tvStatusDescTv.text = "您的检测报告已出具，可点击查看报告详情，如有疑问请联系客服，客服讲为您进行解答～您的方案将于24小时内出具，请耐心等待～"

                        }

                        "801" -> {
                            tvStatusDescTv.text = "您的方案已出具，可点击查看方案详情，如有疑问请联系客服，客服将为您进行解答～"
                            trackingNumberButton.text = "查看方案"
                            // The secondary "view report" action is shown only when the plan stage
                            // also carries report results; otherwise it stays hidden after the
                            // reset above.
                            if (!task.reportResults.isNullOrEmpty()) {
                                selectTimesTv.visibility = View.VISIBLE
                                selectTimesTv.text = "查看报告"
                            }
                        }

                        "2011" -> {
                            // 2011 is the only substatus where the main button asks for
                            // confirmation, and the secondary button offers rebooking.
                            tvStatusDescTv.text = "管家已为您安排到店面诊，如您有其他安排，还可以选择重新预约～"
                            selectTimesTv.text = "重新预约"
                            trackingNumberButton.text = "确定"
                            tvTimeTv.visibility = View.VISIBLE
                            tvTimeTv.text =
                                "${task.taskStartTime1}～${TimeFormatter.format(task.taskEndTime1 ?: "")}"
                            selectTimesTv.visibility = View.VISIBLE
                        }

                    }

                    // The listener captures this bind's task. Each branch checks both the
                    // substatus and the label set above, so a label and an action stay paired, and
                    // a mismatch does nothing. Substatus "" shares the 501 label but matches no
                    // branch here, so tapping it does nothing.
                    trackingNumberButton.setDebouncedClickListener {
                        if (task.substatus == "2011" && trackingNumberButton.text == "确定") {
                            // Confirming sends status "2" with substatus "201" for this sampling
                            // task. submitSamplingStatus then reloads the services on success, and
                            // the card re-renders in the 201 state.
                            val dialog = MakeSureDialogFragment().apply {
                                setTitleText("是否确认此次面诊?")
                                setOnConfirm {
                                    val updateSamplingStatusRequest = UpdateSamplingStatusRequest()
                                    updateSamplingStatusRequest.id = task.samplingTaskId.toString()
                                    updateSamplingStatusRequest.status = "2"
                                    updateSamplingStatusRequest.substatus = "201"
                                    submitSamplingStatus(updateSamplingStatusRequest)
                                }
                            }
                            // Shown in the child fragment manager so the dialog is tied to this
                            // fragment's lifecycle.
                            dialog.show(childFragmentManager, "MakeSureDialogFragment")
                        } else if (task.substatus == "201" && trackingNumberButton.text == "查看地址") {
                            //查看地址
                            startActivity(MapNavigationActivity.buildIntent(requireContext(), task))
                        } else if ((task.substatus == "301" || task.substatus == "401") &&
                            trackingNumberButton.text == "查看地址"
                        ) { //查看地址
                            // Substatus 301 and 401 open the same map screen as 201, with the
                            // whole task passed along.
                            startActivity(MapNavigationActivity.buildIntent(requireContext(), task))
                        } else if ((task.substatus == "601" || task.substatus == "501") &&
                            trackingNumberButton.text == "查看报告"
                        ) { //查看报告
                            // For 501 and 601 the report button is dimmed and only explains that
                            // the report is not ready; no screen opens.
                            ToastUtils.showShort("报告还未生成，请耐心等待")
                        } else if (task.substatus == "701" && trackingNumberButton.text == "查看报告") { //查看报告
                            // The report screen receives the report results serialized to JSON by
                            // Gson, not the task object.
                            startActivity(
                                MemberTestReportActivity.createIntent(
                                    requireContext(),
                                    GsonUtils.toJson(task.reportResults)
                                )
                            )
                        } else if (task.substatus == "801" && trackingNumberButton.text == "查看方案") { //查看方案
                            // The plan screen likewise receives the task results as a Gson JSON
                            // string.
                            startActivity(
                                MemberTestCaseActivity.createIntent(
                                    requireContext(),
                                    GsonUtils.toJson(task.taskResults)
                                )
                            )
                        }
                    }

                    // Rebooking is available for 2011 and 201. An updateNum of 0 blocks it with a
                    // toast saying the rebooking limit is reached; any other value, including a
                    // negative one, opens the face appointment screen for the task.
                    selectTimesTv.setDebouncedClickListener {
                        if (task.substatus == "2011" && selectTimesTv.text == "重新预约") {
                            if (task.updateNum == 0) {
                                ToastUtils.showShort("重新预约次数已达上限,如需重新预约请联系管家")
                                return@setDebouncedClickListener
                            }
                            //重新预约
                            startActivity(
                                FaceAppointmentActivity.createIntent(
                                    requireContext(),
                                    task
                                )
                            )
                        } else if (task.substatus == "201" && selectTimesTv.text == "重新预约") {
                            if (task.updateNum == 0) {
                                ToastUtils.showShort("重新预约次数已达上限,如需重新预约请联系管家")
                                return@setDebouncedClickListener
                            }
                            //重新预约
                            startActivity(
                                FaceAppointmentActivity.createIntent(
                                    requireContext(),
                                    task
                                )
                            )
                        } else if (task.substatus == "801" && selectTimesTv.text == "查看报告") { //查看报告
                            // Substatus 801 uses the secondary button for the report because the
                            // main button is taken by the plan.
                            startActivity(
                                MemberTestReportActivity.createIntent(
                                    requireContext(),
                                    GsonUtils.toJson(task.reportResults)
                                )
                            )
                        }
                    }
                }

                "072" -> {
                    // For sampling tasks a null substatus becomes "", which matches no branch
                    // here, so the description and main button keep their earlier text.
                    when (task.substatus ?: "") {
                        "104", "201" -> {
                            // Only sampling types "1" and "2" set texts for 104 and 201; any other
                            // type leaves them unchanged, while the time row and secondary button
                            // stay hidden from the reset.
                            when (task.samplingType) {
                                "1" -> { //上门采样
                                    tvStatusDescTv.text = "您已经预约上门采样，请保持电话畅通"
                                    trackingNumberButton.text = "查看预约"
                                    selectTimesTv.visibility = View.VISIBLE
                                    selectTimesTv.text = "重新预约"
                                    tvTimeTv.visibility = View.VISIBLE
                                    tvTimeTv.text = "${task.taskStartTime1}～${
                                        TimeFormatter.format(task.taskEndTime1 ?: "")
                                    }"
                                }

                                "2" -> { // 到店检测
                                    tvStatusDescTv.text = "您已经预约到店检测，请保持电话畅通~～"
                                    trackingNumberButton.text = "查看地址"
                                    selectTimesTv.visibility = View.VISIBLE
                                    selectTimesTv.text = "重新预约"
                                    tvTimeTv.visibility = View.VISIBLE
                                    tvTimeTv.text = "${task.taskStartTime1}～${
                                        TimeFormatter.format(task.taskEndTime1 ?: "")
                                    }"
                                }
                            }
                        }

                        "302" -> {
                            // Sampling type "4" gets a mail-booking main button and a
                            // video-tutorial secondary button with no time row; every other type
                            // shows the time range and a view-appointment button.
                            if (task.samplingType == "4") {
                                tvStatusDescTv.text = "您可通过查看视频教程和联系客服获取采样教程～采样完毕后请上传采样照片"
                                trackingNumberButton.text = "预约寄件"
                                selectTimesTv.visibility = View.VISIBLE
                                selectTimesTv.text = "视频教程"
                            } else {
                                tvTimeTv.visibility = View.VISIBLE
                                tvTimeTv.text =
                                    "${task.taskStartTime1}～${TimeFormatter.format(task.taskEndTime1 ?: "")}"
                                tvStatusDescTv.text = "距离您上门采样时间还有2小时，请注意您的时间安排，以免造成延误～"
                                trackingNumberButton.text = "查看预约"
                            }
                        }

                        "301", "303" -> {
                            // Type "1" leads to the appointment detail and type "2" to the map
                            // address; other types set nothing here.
                            when (task.samplingType) {
                                "1" -> { //上门采样
                                    tvTimeTv.visibility = View.VISIBLE
                                    tvTimeTv.text =
                                        "${task.taskStartTime1}～${TimeFormatter.format(task.taskEndTime1 ?: "")}"
                                    tvStatusDescTv.text = "您已经预约上门采样，请您查看好地址，于预约时间准时上门采样～"
                                    trackingNumberButton.text = "查看预约"
                                }

                                "2" -> { //到店检测
                                    tvTimeTv.visibility = View.VISIBLE
                                    tvTimeTv.text =
                                        "${task.taskStartTime1}～${TimeFormatter.format(task.taskEndTime1 ?: "")}"
                                    tvStatusDescTv.text = "您已经预约到店检测，请您查看好地址，于预约时间准时到店检测～"
                                    trackingNumberButton.text = "查看地址"
                                }
                            }
                        }

                        "307" -> {
                            // 307 reuses the "view address" label, but its listener opens the
                            // address lookup screen, not the map.
                            tvStatusDescTv.text = "您已填写并确认采样地址，请等待快递上门取货～如有其他问题，请联系客服进行处理～"
                            trackingNumberButton.text = "查看地址"
                        }

                        "308" -> { //物流
                            // 308 and 309 render the same way: the tracking number expressNo2 is
                            // shown, and the main button copies it.
                            tvTrackingNumberTv.visibility = View.VISIBLE
                            tvTrackingNumberTv.text = task.expressNo2
                            tvStatusDescTv.text = "您的采样盒已由顺丰快递收取成功，可复制单号查询快递进程哦～"
                            trackingNumberButton.text = "复制单号"

                        }

                        "309" -> { //物流
                            tvTrackingNumberTv.visibility = View.VISIBLE
                            tvTrackingNumberTv.text = task.expressNo2
                            tvStatusDescTv.text = "您的采样盒已由顺丰快递收取成功，可复制单号查询快递进程哦～"
                            trackingNumberButton.text = "复制单号"
                        }

                        "401" -> {
                            // From 401 to 601 the report button is dimmed, and tapping it only
                            // shows a not-ready toast.
                            trackingNumberButton.alpha = 0.5f
                            tvStatusDescTv.text =
                                "您的采样样本已经送检，送检完成后会出具相应报告，请耐心等待，注意查看状态更新～"
                            trackingNumberButton.text = "查看报告"
                        }

                        "501" -> {
                            trackingNumberButton.alpha = 0.5f
                            tvStatusDescTv.text =
                                "您的采样样本已经完成检测，相应检测报告等待出具中，请注意状态更新～"
                            trackingNumberButton.text = "查看报告"
                        }

                        "601" -> {
                            trackingNumberButton.alpha = 0.5f
                            tvStatusDescTv.text =
                                "您的采样样本已经完成检测，相应检测报告等待出具中，请注意状态更新～"
                            trackingNumberButton.text = "查看报告"
                        }

                        "701" -> {
                            trackingNumberButton.text = "查看报告"
                            tvStatusDescTv.text = "您的检测报告已出具，可点击查看报告详情，如有疑问请联系客服，客服讲为您进行解答～您的方案将于24小时内出具，请耐心等待～"
                        }

                        "801" -> {
                            tvStatusDescTv.text = "您的方案已出具，可点击查看方案详情，如有疑问请联系客服，客服将为您进行解答～"
                            trackingNumberButton.text = "查看方案"
                            // As with face tasks, the secondary report button appears only when
                            // report results exist.
                            if (!task.reportResults.isNullOrEmpty()) {
                                selectTimesTv.visibility = View.VISIBLE
                                selectTimesTv.text = "查看报告"
                            }
                        }

                        "2011" -> {
                            // Only types "1" and "2" get a description; other types keep the
                            // previous description but still get both buttons and the time.
                            when (task.samplingType) {
                                "1" -> {
                                    tvStatusDescTv.text =
                                        "管家已为您安排上门采样，如您有其他安排，还可以选择重新预约～"
                                }

                                "2" -> {
                                    tvStatusDescTv.text =
                                        "管家已为您安排到店检测，如您有其他安排，还可以选择重新预约～"
                                }
                            }
                            selectTimesTv.text = "重新预约"
                            trackingNumberButton.text = "确定"
                            tvTimeTv.visibility = View.VISIBLE
                            // The end time here is shown as it is, without TimeFormatter, and a
                            // null value prints as "null".
                            tvTimeTv.text = "${task.taskStartTime1}～${task.taskEndTime1}"
                            selectTimesTv.visibility = View.VISIBLE
                        }

                    }

                    // In the condition for 301, 302 and 303, && binds tighter than ||. The
                    // mail-booking label therefore matches on its own, whatever the substatus, but
                    // only the 302 branch with type "4" ever sets that label. The target screen is
                    // then chosen by samplingType: "1" opens the appointment detail, "2" opens the
                    // map, and "4" opens the mail and photo-upload screen.
                    trackingNumberButton.setDebouncedClickListener {
                        if (task.substatus == "2011" && trackingNumberButton.text == "确定") {
                            // The same confirmation flow as for face tasks: the sampling task is
                            // moved to status "2", substatus "201", and the services reload on
                            // success.
                            val dialog = MakeSureDialogFragment().apply {
                                setTitleText("是否确认此次采样?")
                                setOnConfirm {
                                    val updateSamplingStatusRequest = UpdateSamplingStatusRequest()
                                    updateSamplingStatusRequest.id = task.samplingTaskId.toString()
                                    updateSamplingStatusRequest.status = "2"
                                    updateSamplingStatusRequest.substatus = "201"
                                    submitSamplingStatus(updateSamplingStatusRequest)
                                }
                            }
                            dialog.show(childFragmentManager, "MakeSureDialogFragment")
                        } else if (task.substatus == "104" || task.substatus == "201") {
                            if (trackingNumberButton.text == "查看预约") {
                                //查看预约
                                startActivity(
                                    SingleProductAppointmentDetailActivity.createIntent(
                                        requireContext(), task.samplingTaskId.toString()
                                    )
                                )
                            } else if (trackingNumberButton.text == "查看地址") {
                                //查看地址
                                startActivity(MapNavigationActivity.buildIntent(requireContext(), task))
                            }
                        } else if ((task.substatus == "301" || task.substatus == "302"
                                    || task.substatus == "303") &&
                            (trackingNumberButton.text == "查看预约" || trackingNumberButton.text == "查看地址") ||
                            trackingNumberButton.text == "预约寄件"
                        ) {
                            // the target page depends on the sampling type
                            when (task.samplingType) {
                                "1" -> {
                                    //查看预约
                                    startActivity(
                                        SingleProductAppointmentDetailActivity.createIntent(
                                            requireContext(), task.samplingTaskId.toString()
                                        )
                                    )
                                }

                                "2" -> {
                                    //查看地址
                                    startActivity(MapNavigationActivity.buildIntent(requireContext(), task))
                                }

                                "4" -> {
                                    //预约寄件
                                    startActivity(
                                        SingleProductMailUploadPhotoActivity.createIntent(
                                            requireContext(), task
                                        )
                                    )
                                }
                            }
                        } else if (task.substatus == "307" &&
                            trackingNumberButton.text == "查看地址"
                        ) { //查看地址
                            // The address lookup screen receives the whole task.
                            startActivity(LookUpAddressActivity.createIntent(requireContext(), task))
                        } else if ((task.substatus == "308" || task.substatus == "309") && trackingNumberButton.text == "复制单号") {
                            //复制单号
                            ClipboardHelper.copyText(requireContext(), task.expressNo2)
                        } else if ((task.substatus == "601" || task.substatus == "401") &&
                            trackingNumberButton.text == "查看报告"
                        ) { //查看报告
                            // Here the not-ready toast covers 401 and 601. 501 also shows a dimmed
                            // report button but matches no branch, so tapping it does nothing.
                            ToastUtils.showShort("报告还未生成，请耐心等待")
                        } else if (task.substatus == "701" && trackingNumberButton.text == "查看报告") { //查看报告
                            // The report screen receives the report results as Gson JSON, as in
                            // the face-task flow.
                            startActivity(
                                MemberTestReportActivity.createIntent(
                                    requireContext(),
                                    GsonUtils.toJson(task.reportResults)
                                )
                            )
                        } else if (task.substatus == "801" && trackingNumberButton.text == "查看方案") { //查看方案
                            // The plan screen receives the task results as Gson JSON.
                            startActivity(
                                MemberTestCaseActivity.createIntent(
                                    requireContext(),
                                    GsonUtils.toJson(task.taskResults)
                                )
                            )
                        }
                    }

                    // Sampling rebooking opens MemberAppointmentActivity rather than the face
                    // appointment screen. The same updateNum == 0 limit applies, and the 302
                    // video-tutorial label opens the tutorial screen with no task data.
                    selectTimesTv.setDebouncedClickListener {
                        if (task.substatus == "2011" && selectTimesTv.text == "重新预约") {
                            if (task.updateNum == 0) {
                                ToastUtils.showShort("重新预约次数已达上限,如需重新预约请联系管家")
                                return@setDebouncedClickListener
                            }
                            //重新预约
                            startActivity(
                                MemberAppointmentActivity.createIntent(
                                    requireContext(),
                                    task
                                )
                            )
                        } else if ((task.substatus == "104" || task.substatus == "201") && selectTimesTv.text == "重新预约") {
                            if (task.updateNum == 0) {
                                ToastUtils.showShort("重新预约次数已达上限,如需重新预约请联系管家")
                                return@setDebouncedClickListener
                            }
                            //重新预约
                            startActivity(
                                MemberAppointmentActivity.createIntent(
                                    requireContext(),
                                    task
                                )
                            )
                        } else if (task.substatus == "302" && selectTimesTv.text == "视频教程") {
                            //视频教程
                            startActivity(VideoCourseActivity.createIntent(requireContext()))
                        } else if (task.substatus == "801" && selectTimesTv.text == "查看报告") { //查看报告
                            startActivity(
                                MemberTestReportActivity.createIntent(
                                    requireContext(),
                                    GsonUtils.toJson(task.reportResults)
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The loading indicator shown here is dismissed only in onSamplingStatusUpdated, so the
     * observer must deliver a result for it to go away.
     */
    private fun submitSamplingStatus(updateSamplingStatusRequest: UpdateSamplingStatusRequest) {
        showLoading()
        viewModel.updateSampling(updateSamplingStatusRequest)
            .observe(this) { result ->
                onSamplingStatusUpdated(result)
            }
    }

    /**
     * On success only the services are reloaded, which re-renders the card with the confirmed
     * substatus; the rights grid is left as it is.
     */
    private fun onSamplingStatusUpdated(result: Result<Any?>) {
        dismissLoading()
        if (result.isSuccess) {
            loadServices()
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    /**
     * An inner class so that item clicks can reach the fragment's queryOutsideNum and, through it,
     * currentService.
     */
    inner class MoreRightsAdapter :
        BaseQuickAdapter<Right, BaseViewHolder>(
            R.layout.item_more_rights_rcy
        ) {

        /**
         * Title and subtitle are bound as they are. A null icon URL is passed to loadImage as an
         * empty string.
         */
        override fun convert(holder: BaseViewHolder, item: Right) {
            holder.setText(R.id.tvTitle, item.positiveTitle)
                .setText(R.id.tvDesc, item.subTitle)

            holder.getView<ImageView>(R.id.ivIcon).loadImage(item.iconUrl ?: "")

            // A click converts the right into a MyRight: rightsId is turned into a string and each
            // nullable text becomes "" before the count query starts.
            holder.itemView.setDebouncedClickListener {
                val myRight = MyRight(
                    item.rightsId.toString(),
                    item.iconUrl ?: "",
                    item.positiveTitle ?: "",
                    item.subTitle ?: "",
                    item.text ?: ""
                )
                queryOutsideNum(myRight)
            }
        }
    }

    /**
     * Needs currentService from an earlier bind and only shows a toast while it is null. A null
     * productId or customProductId is sent as an empty string, and every right in the grid is
     * queried against the same current task.
     */
    private fun queryOutsideNum(item: MyRight) {
        if (currentService == null) {
            ToastUtils.showShort("数据异常")
            return
        }

        // Loading is shown before the request and dismissed in onOutsideNumLoaded for both success
        // and failure.
        showLoading()
        val outSideNumRequest = OutSideNumRequest(
            productId = currentService?.productId ?: "",
            customerProductId = currentService?.customProductId ?: "",
            rightsId = item.rightsId
        )
        viewModel.loadOutSideNum(outSideNumRequest)
            .observe(this) { result ->
                onOutsideNumLoaded(item, result)
            }
    }

    /**
     * On success the right is shown in a ShowRightOwnerDialog together with the returned isHaving
     * flag and num, with true passed as the second argument. On failure only the exception message
     * is shown as a toast.
     */
    private fun onOutsideNumLoaded(
        item: MyRight,
        result: Result<OutSideNumResponse>
    ) {
        dismissLoading()
        if (result.isSuccess) {
            val response = result.getOrNull() as OutSideNumResponse
            val fragment = ShowRightOwnerDialog(item, true, response.isHaving, response.num)
            fragment.show(childFragmentManager, "ShowRightOwnerDialog")
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

}
