/*
 * Books a sampling or consultation appointment for the service passed in through setData. The user
 * picks a date on the calendar strip and a slot from the schedule grid, and on the sampling path
 * also an address. initViews loads the first date's schedule and the service range. A date change
 * clears the chosen slot and reloads the schedule. Tapping a slot stores its start and end times,
 * and the address picker's result stores rightsOwner. The tvNext handler checks these fields, then
 * either saves a new task or updates an existing one through the view model. Each result handler
 * then shows a toast, finishes the activity or opens the order detail screen.
 */
package com.valbenor.app.project.fragment

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.address.SelectAddressActivity
import com.valbenor.app.project.activity.appointment.DoorSamplingOrderDetailActivity
import com.valbenor.app.project.activity.appointment.FaceAppointmentActivity
import com.valbenor.app.project.activity.appointment.InterpretationReportActivity
import com.valbenor.app.project.activity.appointment.MemberAppointmentActivity
import com.valbenor.app.project.bean.request.GetEmployeeScheduleRequest
import com.valbenor.app.project.bean.request.QueryServiceRangeRequest
import com.valbenor.app.project.bean.request.SaveSamplingRequest
import com.valbenor.app.project.bean.request.UpdateSamplingStatusRequest
import com.valbenor.app.project.bean.response.EmployeeScheduleResponse
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.QueryServiceRangeResponse
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import com.valbenor.app.project.bean.response.UpdateSamplingResponse
import com.valbenor.app.project.view.HorizontalLineCalendarView
import com.valbenor.base.BaseFgm
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.setDebouncedClickListener
import app.integration.UserManager
import listener.OnDateSelectedListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 上门采样预约
 */
class DoorSamplingFragment : BaseFgm() {

    override fun getLayoutId(): Int {
        return R.layout.fgm_door_sampling
    }

    /**
     * Created on first access and scoped to this fragment. Every network call below goes through
     * it and comes back as a Result that a matching on* handler consumes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(DoorSamplingFragmentViewModel::class.java)
    }

    /**
     * Starts as today's date in yyyy-MM-dd form. Requests join it with a slot time, so with
     * startTime "09:00:00" taskStartTime1 becomes "<currentDate> 09:00:00".
     */
    private var currentDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
    /**
     * Set only in onActivityResult. Null means no address has been chosen, which blocks the
     * sampling submit path and keeps tvNext at half alpha there.
     */
    private var rightsOwner: RightsOwnerResponse? = null
    /**
     * startTime and endTime hold only the time part of the selected slot. Both are emptied on
     * every date change, so a slot has to be picked again before submitting.
     */
    private var startTime = ""
    private var endTime = ""
    /**
     * The booking context. initViews and loadEmployeeSchedule read it, so setData has to run
     * before the view is initialised. If it has not, those calls fall back to empty ids and show a
     * re-booking count of 0.
     */
    private var service: MyServiceResponse? = null

    fun setData(data: MyServiceResponse) {
        service = data
    }

    override fun lazyLoad() {
    }

    override fun initListener() {

        // Both the empty placeholder and the filled address row open the address picker with
        // request code 997, which onActivityResult matches. An empty deptId is sent when there is
        // no service.
        requireView().findViewById<LinearLayout>(R.id.llPleaseAdd).setDebouncedClickListener {
            startActivityForResult(
                SelectAddressActivity.createIntent(
                    requireContext(),
                    service?.deptId ?: "",
                    1,
                ), 997,
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.rlAddress).setDebouncedClickListener {
            startActivityForResult(
                SelectAddressActivity.createIntent(
                    requireContext(),
                    service?.deptId ?: "",
                    1,
                ), 997,
            )
        }
        // Two flows share this button. Hosts other than FaceAppointmentActivity and
        // InterpretationReportActivity take the sampling flow, which needs date, slot, address and
        // service. The other two hosts skip the address check.
        requireView().findViewById<TextView>(R.id.tvNext).setDebouncedClickListener {
            if (requireActivity() !is FaceAppointmentActivity && requireActivity() !is InterpretationReportActivity) {
                if (TextUtils.isEmpty(currentDate)) {
                    ToastUtils.showShort("请先选择预约日期")
                    return@setDebouncedClickListener
                }
                if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                    ToastUtils.showShort("请先选择预约时段")
                } else {
                    if (rightsOwner == null) {
                        ToastUtils.showShort("请先选择上门地址")
                    } else if (service == null) {
                        ToastUtils.showShort("数据出错，请返回重试")
                    } else {
                        // A samplingTaskId that is null, empty or parses to 0 means no task exists
                        // yet, so a new one is saved. Any other id updates that task.
                        if (service!!.samplingTaskId.isNullOrEmpty() || service!!.samplingTaskId!!.toInt() == 0) {
                            //保存
                            val saveRequest = SaveSamplingRequest()
                            saveRequest.appuserRightsownerId1 = rightsOwner!!.id.toString()
                            saveRequest.taskStartTime1 = "$currentDate $startTime"
                            saveRequest.taskEndTime1 = "$currentDate $endTime"
                            saveRequest.booktargetPersonaltype =
                                service!!.booktargetPersonaltype ?: ""
                            saveRequest.orderId = service!!.orderId ?: ""
                            saveRequest.productId = service!!.productId ?: ""
                            // referType and samplingType are sent as fixed codes on this
                            // new-sampling path.
                            saveRequest.referType = "1"
                            saveRequest.deptId = service!!.deptId ?: ""
                            saveRequest.samplingType = "1"
                            saveRequest.customProductId = service!!.customProductId ?: ""
                            saveSampling(saveRequest)
                        } else {
                            // updateNum is the re-booking allowance shown in tvTips. At zero the
                            // update is refused with a toast before any request is built.
                            if (service!!.updateNum == 0) {
                                ToastUtils.showShort("重新预约次数已达上限,如需重新预约请联系管家")
                                return@setDebouncedClickListener
                            }
                            val request = UpdateSamplingStatusRequest()
                            request.appuserRightsownerId1 = rightsOwner!!.id.toString()
                            request.taskStartTime1 = "$currentDate $startTime"
                            request.taskEndTime1 = "$currentDate $endTime"
                            // Member appointments always send fixed status and substatus codes and
                            // return early, so the needCreatePay check below never applies to
                            // them.
                            if (requireActivity() is MemberAppointmentActivity) {
                                request.id = service!!.samplingTaskId.toString()
                                request.samplingType = "1"
                                request.status = "1"
                                request.substatus = "104"
                                updateSamplingStatus(request)
                                return@setDebouncedClickListener
                            }
                            request.samplingType = "1"
                            request.id = service!!.samplingTaskId.toString()
                            // status and substatus are set only when the service needs payment.
                            // Otherwise they keep whatever defaults UpdateSamplingStatusRequest
                            // has.
                            if (service?.needCreatePay!!) {
                                request.status = "1"
                                request.substatus = "102"
                            }
                            updateSamplingStatus(request)
                        }
                    }
                }
                // Ends the sampling flow so the face and interpretation handling below does not
                // run for the same tap.
                return@setDebouncedClickListener
            }
            // Face and interpretation hosts reach this point and repeat the date and slot checks,
            // but without the address requirement.
            if (TextUtils.isEmpty(currentDate)) {
                ToastUtils.showShort("请先选择预约日期")
                return@setDebouncedClickListener
            }
            if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                ToastUtils.showShort("请先选择预约时段")
            } else {
                if (service == null) {
                    ToastUtils.showShort("数据出错，请返回重试")
                    return@setDebouncedClickListener
                }
                // Report interpretation creates a new task with a fixed task type code, name and
                // personal type, and attaches the service's doctor. This personal type matches the
                // types value loadEmployeeSchedule uses for this host.
                if (requireActivity() is InterpretationReportActivity) {
                    val saveRequest = SaveSamplingRequest()
                    saveRequest.taskStartTime1 = "$currentDate $startTime"
                    saveRequest.taskEndTime1 = "$currentDate $endTime"
                    saveRequest.orderId = service!!.orderId ?: ""
                    saveRequest.customProductId = service!!.customProductId ?: ""
                    saveRequest.productId = service!!.productId ?: ""
                    saveRequest.samplingType = "0"
                    saveRequest.deptId = service!!.deptId ?: ""
                    saveRequest.tasktypeCode = "076"
                    saveRequest.booktargetPersonaltype = "0301"
                    saveRequest.tasktypeName = "报告解读"
                    saveRequest.taskName = service!!.taskName ?: ""
                    saveRequest.doctorId = service!!.doctorId ?: ""
                    saveSampling(saveRequest)
                } else {
                    // Face appointments update the existing task identified by samplingTaskId,
                    // always with status "2" and substatus "201".
                    val request = UpdateSamplingStatusRequest()
                    request.taskStartTime1 = "$currentDate $startTime"
                    request.taskEndTime1 = "$currentDate $endTime"
                    request.id = service!!.samplingTaskId.toString()
                    request.tasktypeCode = service!!.tasktypeCode ?: ""
                    // The result is "0" only when catalogCode is "TJ" and tasktypeCode differs
                    // from "071". For example, "TJ" with "071" gives "2", and any other
                    // catalogCode also gives "2".
                    request.samplingType =
                        if (service!!.catalogCode == "TJ" && service!!.tasktypeCode != "071") "0" else "2"
                    request.status = "2"
                    request.substatus = "201"
                    updateSamplingStatus(request)
                }
            }
        }
    }

    /**
     * Renders the schedule as a grid of selectable slots. Each item's isChecked flag drives its
     * highlight, and the click handler keeps at most one item checked.
     */
    private val timeAdapter by lazy {
        object : BaseQuickAdapter<EmployeeScheduleResponse, BaseViewHolder>(
            R.layout.item_appointment_time_rcy,
        ) {
            override fun convert(holder: BaseViewHolder, item: EmployeeScheduleResponse) {
                val tvTime = holder.getView<TextView>(R.id.tvTime)
                val tvpeople = holder.getView<TextView>(R.id.tvPeople)
                // surplus is shown as the remaining capacity of the slot.
                holder.setText(R.id.tvPeople, "(剩余" + item.surplus + "人)")
                // Times are parsed with the full date-time pattern and displayed as hours and
                // minutes. For example, "... 09:00:00" and "... 10:30:00" render as "09:00～10:30".
                // When either time is missing, tvTime keeps its previous text.
                if (item.startTime?.isNotEmpty() == true && item.endTime?.isNotEmpty() == true) {
                    val startTime =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.startTime)
                    val endTime =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.endTime)
                    val startCalendar = Calendar.getInstance()
                    startCalendar.time = startTime
                    val endCalendar = Calendar.getInstance()
                    endCalendar.time = endTime
                    val formattedStartTime =
                        String.format("%tR", startTime)
                    val formattedEndTime =
                        String.format("%tR", endTime)
                    holder.setText(R.id.tvTime, "$formattedStartTime～$formattedEndTime")
                }
                holder.itemView.run {
                    // A checked slot is drawn blue with white text. An unchecked slot is white,
                    // with grey text when its surplus is 0 and dark text otherwise.
                    if (item.isChecked) {
                        background = ContextCompat.getDrawable(
                            this@DoorSamplingFragment.activity!!,
                            R.drawable.shape_blue_radius_10,
                        )
                        tvTime.setTextColor(
                            ContextCompat.getColor(
                                this@DoorSamplingFragment.activity!!,
                                R.color.white,
                            ),
                        )
                        tvpeople.setTextColor(
                            ContextCompat.getColor(
                                this@DoorSamplingFragment.activity!!,
                                R.color.white,
                            ),
                        )
                    } else {
                        background = ContextCompat.getDrawable(
                            this@DoorSamplingFragment.activity!!,
                            R.drawable.shape_radius_white_10,
                        )
                        if (item.surplus != 0) {
                            tvTime.setTextColor(Color.parseColor("#3D4961"))
                            tvpeople.setTextColor(Color.parseColor("#9CA6B6"))
                        } else {
                            tvTime.setTextColor(Color.parseColor("#CCD2DE"))
                            tvpeople.setTextColor(Color.parseColor("#CCD2DE"))
                        }
                    }
                }
                holder.itemView.setDebouncedClickListener {
                    // A slot is selectable when surplus is null or non-zero. Clearing every flag
                    // before setting this one keeps the selection single.
                    if (item.surplus == null || item.surplus != 0) {
                        data.forEach { it.isChecked = false }
                        item.isChecked = true
                        // Alpha only signals readiness and does not disable the button. On the
                        // sampling path it stays at 0.5 until an address exists, and the tvNext
                        // handler still validates on its own.
                        if (this@DoorSamplingFragment.requireActivity() is FaceAppointmentActivity || this@DoorSamplingFragment.requireActivity() is InterpretationReportActivity) {
                            this@DoorSamplingFragment.requireView().findViewById<TextView>(R.id.tvNext).alpha = 1f
                        } else {
                            if (this@DoorSamplingFragment.rightsOwner == null) {
                                this@DoorSamplingFragment.requireView().findViewById<TextView>(R.id.tvNext).alpha =
                                    0.5f
                            } else {
                                this@DoorSamplingFragment.requireView().findViewById<TextView>(R.id.tvNext).alpha = 1f
                            }
                        }
                        // Slot strings are split on the space between date and time. A time is
                        // taken only when there are exactly two parts, so a malformed value leaves
                        // the previous startTime or endTime in place.
                        val strarr = item.startTime?.split(" ")
                        val endarr = item.endTime?.split(" ")
                        if (strarr != null && strarr.isNotEmpty() && endarr != null && endarr.isNotEmpty()) {
                            if (strarr.size == 2) {
                                this@DoorSamplingFragment.startTime = strarr[1]
                            }
                            if (endarr.size == 2) {
                                this@DoorSamplingFragment.endTime = endarr[1]
                            }
                        }
                        // Redraws every row so that the previously checked slot loses its
                        // highlight.
                        notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort("当前时间段剩余人数不足")
                    }
                }
            }
        }
    }

    override fun initViews() {
        val recyclerView =
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Slots are laid out three per row.
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        recyclerView.adapter = timeAdapter
        // The first schedule load uses today's date, before the calendar reports any selection.
        loadEmployeeSchedule(currentDate)
        // Face and interpretation bookings need no address and no cancel action, so those views
        // are hidden and the button reads "确定".
        if (requireActivity() is FaceAppointmentActivity || requireActivity() is InterpretationReportActivity) {
            requireView().findViewById<TextView>(R.id.cancelReserve).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvAddressTitle).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlAddressLayout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvNext).text = "确定"

        } else {
            // The cancel action is shown only when the user has no team type or the team type is
            // "PT".
            val type = UserManager.getUserInfo()?.teamType
            requireView().findViewById<TextView>(R.id.cancelReserve).visibility =
                if (type == null || type == "PT")
                    View.VISIBLE
                else
                    View.GONE

        }
        loadServiceRange(service?.deptId ?: "")
        val tvTips = requireView().findViewById<TextView>(R.id.tvTips)
        // Shows the remaining re-booking count from updateNum, or 0 without a service. It is
        // hidden for report interpretation.
        tvTips.text = "您的重新预约次数为${service?.updateNum ?: 0}次，请确认好您的时间安排"
        tvTips.visibility =
            if (requireActivity() is InterpretationReportActivity)
                View.GONE
            else
                View.VISIBLE
        requireView().findViewById<HorizontalLineCalendarView>(R.id.horizontalLine)
            .setOnDateSelected(object : OnDateSelectedListener {
                // Each calendar pick replaces currentDate and reloads that date's schedule.
                override fun onDateSelected(date: String) {
                    LogUtils.d(date)
                    currentDate = date
                    // A slot picked for the previous date is not one of the new date's slots.
                    startTime = ""
                    endTime = ""
                    loadEmployeeSchedule(currentDate)
                }
            })
    }

    /**
     * Each call shows the loading indicator, which onScheduleLoaded dismisses when the result
     * arrives.
     */
    private fun loadEmployeeSchedule(date: String) {
        showLoading()
        // Interpretation uses the fixed personal type "0301", which is the same value the save
        // request sends at submit. Other hosts use the service's own booktargetPersonaltype.
        val types =
            if (requireActivity() is InterpretationReportActivity)
                "0301"
            else
                service?.booktargetPersonaltype ?: ""
        val request = GetEmployeeScheduleRequest(
            service?.samplingTaskId ?: "",
            date,
            types,
            service?.doctorId ?: "",
        )

        // Observed with the fragment as lifecycle owner, so the result is delivered only while the
        // fragment is active.
        viewModel.queryEmployeeSchedule(request).observe(this) { result ->
            onScheduleLoaded(result)
        }
    }

    /**
     * Queries the service range for the given department, with the same loading pairing as the
     * schedule load.
     */
    private fun loadServiceRange(deptId: String) {
        showLoading()
        val request = QueryServiceRangeRequest(deptId)
        viewModel.queryServiceRange(request).observe(this) { result ->
            onServiceRangeLoaded(result)
        }
    }

    /**
     * Sends a new booking. The result is the created id, which onSaveSamplingResult uses for
     * navigation.
     */
    private fun saveSampling(request: SaveSamplingRequest) {
        showLoading()
        viewModel.saveSampling(request).observe(this) { result ->
            onSaveSamplingResult(result)
        }
    }

    /**
     * Sends a change to an existing task, and onUpdateSamplingResult decides the next screen.
     */
    private fun updateSamplingStatus(request: UpdateSamplingStatusRequest) {
        showLoading()
        viewModel.updateSampling(request).observe(this) { result ->
            onUpdateSamplingResult(result)
        }
    }

    /**
     * On failure the toast shows the error message, and the grid keeps the slots from the previous
     * load.
     */
    private fun onScheduleLoaded(result: Result<MutableList<EmployeeScheduleResponse>>) {
        dismissLoading()
        if (result.isSuccess) {
            val data = result.getOrNull()
            // An empty or null list clears the previous day's slots.
            timeAdapter.setList(data)
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    /**
     * Only dismisses loading and reports a failure.
     */
    private fun onServiceRangeLoaded(result: Result<QueryServiceRangeResponse>) {
        dismissLoading()
        if (result.isSuccess) {
            val data = result.getOrNull()
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    private fun onSaveSamplingResult(result: Result<String>) {
        dismissLoading()
        if (result.isSuccess) {
            val id = result.getOrNull()

            // A null or empty id only dismisses the loading indicator. The screen stays open
            // without any message.
            if (id?.isNotEmpty() == true) {
                val type = UserManager.getUserInfo()?.teamType
                // Users with a non-PT team type, and every interpretation booking, finish right
                // away. PT users and users without a team type are taken to the order detail for
                // the new id, and this activity is left open.
                if ((type != null && type != "PT") || requireActivity() is InterpretationReportActivity) {
                    ToastUtils.showShort("预约成功")
                    requireActivity().finish()
                } else {
                    startActivity(
                        DoorSamplingOrderDetailActivity.createIntent(
                            requireContext(),
                            id,
                        ),
                    )
                }

            }
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    private fun onUpdateSamplingResult(result: Result<UpdateSamplingResponse>) {
        dismissLoading()
        if (result.isSuccess) {
            val bean = result.getOrNull()
            // When payment is needed, PT users or users without a team type go to the order detail
            // for bean.id, and other teams finish. Without payment, the activity always finishes
            // after "保存成功".
            if (bean!!.needCreatePay) {
                val type = UserManager.getUserInfo()?.teamType
                if (type == null || type == "PT") {
                    startActivity(
                        DoorSamplingOrderDetailActivity.createIntent(
                            requireContext(),
                            bean.id,
                        ),
                    )
                } else {
                    ToastUtils.showShort("预约成功")
                    requireActivity().finish()
                }

            } else {
                ToastUtils.showShort("保存成功")
                requireActivity().finish()
            }
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the address picker's request code is handled, and only when it returns an intent.
        if (requestCode == 997 && data != null) {
            // The chosen address arrives as the serialized "address" extra.
            val selectedAddress = data.getSerializableExtra("address") as RightsOwnerResponse
            this.rightsOwner = selectedAddress
            requireView().findViewById<RelativeLayout>(R.id.rlAddress).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llPleaseAdd).visibility = View.GONE
            // The address parts are joined with no separators, in province, city, area, street
            // order.
            requireView().findViewById<TextView>(R.id.tvAddress).text =
                selectedAddress.province + selectedAddress.city + selectedAddress.area + selectedAddress.addr
            requireView().findViewById<TextView>(R.id.tvName).text = selectedAddress.name
            requireView().findViewById<TextView>(R.id.tvPhone).text = selectedAddress.phone
            // After an address is set, the button becomes fully opaque only if a slot is already
            // checked, which mirrors the alpha rule in the slot click handler.
            val bean =
                timeAdapter.data.firstOrNull { it.isChecked == true }
            requireView().findViewById<TextView>(R.id.tvNext).alpha =
                if (bean == null) 0.5f else 1f
        }
    }

}
