/*
 * Books an in-store sampling slot: it shows the store on a map next to the device's location,
 * lists the slots for the chosen date, and on confirm either saves a new booking or updates an
 * existing one. setData should supply the service record before the view is set up, since the
 * schedule request, re-booking count and address all read it; without it, requests go out with
 * empty ids. Picking a date reloads slots through the view model, TimeAdapter writes the tapped
 * slot's times into startTime and endTime, and the confirm listener joins them with currentDate.
 * Each network call shows a loading dialog that its result handler dismisses.
 */
package com.valbenor.app.project.fragment

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.integration.MapNavigator
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.MemberAppointmentActivity
import com.valbenor.app.project.bean.request.GetEmployeeScheduleRequest
import com.valbenor.app.project.bean.request.SaveSamplingRequest
import com.valbenor.app.project.bean.request.UpdateSamplingStatusRequest
import com.valbenor.app.project.bean.response.EmployeeScheduleResponse
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.view.HorizontalLineCalendarView
import com.valbenor.base.BaseFgm
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.PermissionUtils
import listener.OnDateSelectedListener
import app.ui.setDebouncedClickListener
import java.text.SimpleDateFormat
import java.util.Date

class StoreSamplingFragment : BaseFgm() {

    /**
     * Scoped to this fragment, so the schedule, save and update calls share one view model for its
     * lifetime.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(StoreSamplingFragmentViewModel::class.java)
    }

    /**
     * Gets this fragment so a tapped slot can write startTime and endTime back here.
     */
    private val timeAdapter by lazy {
        TimeAdapter(this)
    }

    /**
     * Set through setData; while null, schedule requests use empty ids and confirm is refused.
     */
    var serviceResponse: MyServiceResponse? = null

    lateinit var mapView: MapView
    /**
     * Holds the device's own fix from the location client, not the store's; showStoreAddress uses
     * it as one point of the map bounds.
     */
    var storeLocation: LatLng? = null
    /**
     * Created on first use in enableMyLocation. The listener zooms to level 17 on every callback.
     * Only a fix with errorCode 0 records the position, shows the address and stops updates, so
     * failed fixes leave location running.
     */
    private val locationClient by lazy {
        val client = AMapLocationClient(requireActivity())
        client.setLocationListener {
            mapView.map.moveCamera(CameraUpdateFactory.zoomTo(17f))

            if (it != null && it.errorCode == 0) {
                mapView.map.moveCamera(CameraUpdateFactory.zoomTo(17f))

                storeLocation = LatLng(it.latitude, it.longitude)

                showStoreAddress()

                client.stopLocation()
            }
        }

        val localOption = AMapLocationClientOption().apply {
            isNeedAddress = true
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        }
        client.setLocationOption(localOption)
        client
    }

    /**
     * Today in yyyy-MM-dd; it becomes the date part of the time strings sent on confirm.
     */
    var currentDate: String = SimpleDateFormat("yyyy-MM-dd").format(Date())
    /**
     * Time-of-day parts of the tapped slot, written by TimeAdapter; an empty value means no slot
     * is picked, and confirm is refused.
     */
    var startTime = ""
    var endTime = ""

    override fun getLayoutId(): Int = R.layout.fgm_store_sampling

    /**
     * requireView() needs the view inflated in onCreateView; the first schedule load uses today's
     * date.
     */
    override fun initViews() {
        requestLocationPermission()

        setupRecyclerView()
        loadEmployeeSchedule(currentDate)

        // Shows how many re-bookings remain, or 0 when the count is unknown.
        requireView().findViewById<TextView>(R.id.tvUpdateTip).text =
            "您的重新预约次数为${serviceResponse?.updateNum ?: 0}次，请确认好您的时间安排"

        requireView().findViewById<HorizontalLineCalendarView>(R.id.calendarView)
            .setOnDateSelected(object : OnDateSelectedListener {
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
     * Inflates the layout here so the MapView gets onCreate with the saved state; its onResume,
     * onPause and onDestroy are forwarded below.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(getLayoutId(), container, false)
        mapView = rootView.findViewById(R.id.mapView)
        mapView.onCreate(savedInstanceState)
        return rootView
    }

    /**
     * Shows the store's address text, then geocodes the city and street address; the callback
     * frames the map and places a pin at the result.
     */
    private fun showStoreAddress() {
        val address =
            "${serviceResponse?.province}${serviceResponse?.city}${serviceResponse?.area}${serviceResponse?.address}"
        requireView().findViewById<TextView>(R.id.tvAddress).text = address

        MapNavigator.geocode(requireContext(), serviceResponse?.city, serviceResponse?.address) {
            // The bounds span the device fix and the geocoded store so both fit on screen with 150
            // px padding, whichever of them lies further south or west; storeLocation is set just
            // before this is called.
            val bounds = LatLngBounds.builder().include(storeLocation).include(LatLng(it.latitude, it.longitude)).build()
            mapView.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150))
            // The pin sits at the geocoded point and uses the app's coordinate icon.
            mapView.map.addMarker(
                MarkerOptions()
                    .position(it)
                    .draggable(true)
                    .setFlat(true)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.icon_coordinate
                            )
                        )
                    )
            )
        }
    }

    /**
     * Each call observes a new result tied to this fragment's lifecycle; the loading dialog stays
     * up until onScheduleLoaded runs.
     */
    private fun loadEmployeeSchedule(date: String) {
        showLoading()

        // A missing task id or person type is sent as an empty string.
        viewModel.fetchEmployeeSchedules(
            GetEmployeeScheduleRequest(
                serviceResponse?.samplingTaskId ?: "",
                date,
                serviceResponse?.booktargetPersonaltype ?: "",
            )
        ).observe(this) { result -> onScheduleLoaded(result) }
    }

    private fun onScheduleLoaded(result: Result<MutableList<EmployeeScheduleResponse>?>) {
        dismissLoading()
        if (result.isSuccess) {
            // An empty or null list clears the previous date's slots.
            val items = result.getOrNull()
            timeAdapter.setList(items)
        } else {
            // On failure the previous slots stay listed and the error message is shown.
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    private fun setupRecyclerView() {
        // Three slots per row.
        requireView().findViewById<RecyclerView>(R.id.rvTime)
            .setLayoutManager(GridLayoutManager(getActivity(), 3))
        requireView().findViewById<RecyclerView>(R.id.rvTime).setAdapter(timeAdapter)
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tvConfirm).setDebouncedClickListener {
            // Checks run in order (date, slot, then service data); the first failure shows a toast
            // and stops.
            if (currentDate.isEmpty()) {
                ToastUtils.showShort("请先选择预约日期")
                return@setDebouncedClickListener
            }
            if (startTime.isEmpty() || endTime.isEmpty()) {
                ToastUtils.showShort("请先选择预约时段")
                return@setDebouncedClickListener
            }
            if (serviceResponse == null) {
                ToastUtils.showShort("数据出错，请返回重试")
                return@setDebouncedClickListener
            }
            // A non-empty task id other than 0 means a booking exists and is updated; an empty,
            // null or "0" id creates a new one. For example, id "15" updates and "0" saves.
            if (!serviceResponse?.samplingTaskId.isNullOrEmpty() && serviceResponse?.samplingTaskId?.toInt() != 0) {
                // Only an updateNum of exactly 0 blocks; a null count lets the update go ahead.
                if (serviceResponse?.updateNum == 0) {
                    ToastUtils.showShort("重新预约次数已达上限,如需重新预约请联系管家")
                    return@setDebouncedClickListener
                }
                // When the host is MemberAppointmentActivity, the update also carries the task
                // type code and fixed status codes; other hosts send only the times, sampling type
                // and id.
                if (requireActivity() is MemberAppointmentActivity) {
                    requireView().findViewById<TextView>(R.id.tvConfirm).text = "确定"
                    val request = UpdateSamplingStatusRequest()
                    // For a slot starting at 09:00:00, this is the selected date, a space, then
                    // 09:00:00.
                    request.taskStartTime1 = "$currentDate $startTime"
                    request.taskEndTime1 = "$currentDate $endTime"
                    request.id = serviceResponse?.samplingTaskId.toString()
                    request.tasktypeCode = serviceResponse?.tasktypeCode ?: ""
                    request.samplingType = "2"
                    request.status = "2"
                    request.substatus = "201"
                    updateSamplingStatus(request)
                } else {
                    val request = UpdateSamplingStatusRequest()
                    request.taskStartTime1 = "$currentDate $startTime"
                    request.taskEndTime1 = "$currentDate $endTime"
                    request.samplingType = "2"
                    request.id = serviceResponse?.samplingTaskId.toString()
                    updateSamplingStatus(request)
                }
            } else {
                // A new booking copies order, product, department and person-type fields from the
                // service record, using empty strings for any that are null.
                val request = SaveSamplingRequest()
                request.taskStartTime1 = "$currentDate $startTime"
                request.taskEndTime1 = "$currentDate $endTime"
                request.booktargetPersonaltype = serviceResponse?.booktargetPersonaltype ?: ""
                request.orderId = serviceResponse?.orderId ?: ""
                request.productId = serviceResponse?.productId ?: ""
                request.referType = "1"
                request.deptId = serviceResponse?.deptId ?: ""
                request.samplingType = "2"
                request.customProductId = serviceResponse?.customProductId ?: ""
                saveSampling(request)
            }
        }
    }

    private fun saveSampling(request: SaveSamplingRequest) {
        showLoading()

        viewModel.saveStoreSampling(request).observe(this) { result -> onSaveResult(result) }
    }

    /**
     * Only a non-empty body confirms and finishes the activity; a success with a null or empty
     * body shows nothing and leaves the screen open.
     */
    private fun onSaveResult(result: Result<String?>) {
        dismissLoading()
        if (result.isSuccess) {
            val item = result.getOrNull()
            if (!item.isNullOrEmpty()) {
                ToastUtils.showShort("预约成功")
                requireActivity().finish()
            }
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    /**
     * Stores the record that the schedule load, tip text, address and confirm requests all read.
     */
    fun setData(data: MyServiceResponse) {
        serviceResponse = data
    }

    private fun updateSamplingStatus(request: UpdateSamplingStatusRequest) {
        showLoading()

        viewModel.updateStoreSampling(request).observe(this) { result -> onStatusUpdateResult(result) }
    }

    /**
     * Any success finishes the hosting activity, whatever value is returned.
     */
    private fun onStatusUpdateResult(result: Result<Any>) {
        dismissLoading()
        if (result.isSuccess) {
            ToastUtils.showShort("保存成功")
            requireActivity().finish()
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    /**
     * Reading locationClient here runs its initializer first; the option set here then takes the
     * place of the initializer's, with mock locations off. The map's location layer and button are
     * turned on before the client starts, and its first good fix drives showStoreAddress.
     */
    private fun enableMyLocation() {
        val localOption = AMapLocationClientOption()
        localOption.isMockEnable = false
        localOption.isNeedAddress = true
        locationClient.setLocationOption(localOption)

        mapView.map.isMyLocationEnabled = true
        mapView.map.mapType = AMap.MAP_TYPE_NORMAL
        mapView.map.uiSettings.isMyLocationButtonEnabled = true// 是否显示默认的定位按钮
        mapView.map.setMyLocationStyle(
            MyLocationStyle().apply {
                this.myLocationType(5)
                    .strokeColor(Color.argb(0, 0, 0, 0))
                    .radiusFillColor(Color.argb(0, 0, 0, 0))
                    .showMyLocation(true)
            }
        )
        locationClient.startLocation()
    }

    private fun requestLocationPermission() {
        PermissionUtils.permission(*PermissionConstants.getPermissions(PermissionConstants.LOCATION))
            .callback(object : PermissionUtils.FullCallback {

                override fun onGranted(granted: List<String>) {
                    enableMyLocation()
                }

                override fun onDenied(
                    deniedForever: List<String>,
                    denied: List<String>
                ) {
                    // Acts only when exactly one permission is denied. If that one is background
                    // location, location still starts; any other single denial opens the app's
                    // settings page. With two or more denied, nothing happens.
                    if (denied.isNotEmpty() && denied.size == 1) {
                        if (denied[0] == Manifest.permission.ACCESS_BACKGROUND_LOCATION) {
                            enableMyLocation()
                        } else {
                            PermissionUtils.launchAppDetailsSettings()
                        }
                    }
                }

            })
            .request()
    }

    override fun lazyLoad() {

    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Location may still be running (no good fix yet), so it is stopped and its client
        // released.
        locationClient.onDestroy()
        mapView.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
