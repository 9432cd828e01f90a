/*
 * Shows where a service is located on an AMap map, together with the user's own position and the
 * straight-line distance between them. initData fills in the name and address from the intent and
 * asks for location permission. Once permission is granted, location starts, and the first
 * successful fix centres the map, geocodes the displayed address, fits both points into view, adds
 * a marker and shows the distance before location stops. The MapView lifecycle calls are forwarded
 * from the activity callbacks, and the navigate button passes the composed address to external
 * AMap navigation.
 */
package com.valbenor.app.project.activity.common

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.integration.MapNavigator
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.base.BaseAct
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import app.ui.setDebouncedClickListener
import java.text.DecimalFormat

class MapNavigationActivity : BaseAct() {
    private var serviceData: MyServiceResponse? = null
    /**
     * Stays null until the first successful location fix. locateServiceAddress uses it for the
     * bounds and the distance.
     */
    private var currentLatLng: LatLng? = null
    /**
     * Stays empty for task type "078" services, because for those the remark is shown instead, and
     * then the navigate button only shows the error toast.
     */
    private var addressText = ""
    /**
     * Created on first access. The listener sends every result to onLocationChanged together with
     * this client, so that it can stop itself. The high-accuracy option set here is later replaced
     * in startLocationTracking by a new option, and that one leaves the mode at its default.
     */
    private val locationClient by lazy {
        AMapLocationClient(this@MapNavigationActivity).also { client ->
            client.setLocationListener { location ->
                onLocationChanged(client, location)
            }
            val option = AMapLocationClientOption().apply {
                isNeedAddress = true
                locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            }
            client.setLocationOption(option)
        }
    }

    companion object {
        fun buildIntent(context: Context, data: MyServiceResponse): Intent {
            return Intent(context, MapNavigationActivity::class.java)
                .putExtra("service_data", data)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_map_navigation
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.backButton).setDebouncedClickListener {
            finish()
        }
        findViewById<TextView>(R.id.navigateButton).setDebouncedClickListener {
            if (addressText.isEmpty()) {
                ToastUtils.showShort("地址错误")
                return@setDebouncedClickListener
            }
            MapNavigator.navigateToAmap(this, addressText)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        findViewById<TextView>(R.id.titleText).text = "查看地址"

        // The non-null cast throws if the extra is missing, so the activity has to be started
        // through buildIntent.
        serviceData = intent.getSerializableExtra("service_data") as MyServiceResponse
        serviceData?.let {
            findViewById<TextView>(R.id.deptNameText).text = it.deptName
            if (it.tasktypeCode == "078") {
                findViewById<TextView>(R.id.addressTextView).text = it.remark
            } else {
                // The parts are joined without separators, for example province "P", city "C",
                // area "A" and address "12 Road" give "PCA12 Road".
                addressText = "${it.province}${it.city}${it.area}${it.address}"
                findViewById<TextView>(R.id.addressTextView).text = addressText
            }
        }
        // Runs after the address text is set, because locateServiceAddress later geocodes whatever
        // that TextView shows.
        requestLocationPermission()
    }

    override fun initListener() {

    }

    private fun onLocationChanged(client: AMapLocationClient, location: AMapLocation?) {
        // Only an error code of 0 counts as a fix. Failed results are ignored, and location keeps
        // running until a good one arrives.
        if (location != null && location.errorCode == 0) {
            currentLatLng = LatLng(location.latitude, location.longitude)
            findViewById<MapView>(R.id.mapView).let { mapView ->
                mapView.map.moveCamera(
                    CameraUpdateFactory.changeLatLng(
                        LatLng(
                            location.latitude,
                            location.longitude
                        )
                    )
                )
                // Zoom level 12 holds only until the geocode callback replaces the view with
                // bounds that cover both points.
                mapView.map.moveCamera(CameraUpdateFactory.zoomTo(12f))
            }
            locateServiceAddress()
            // Stopping after the first good fix means the geocode, the marker and the distance are
            // produced only once.
            client.stopLocation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
        // Location may still be running when the screen goes (no good fix yet), so it is stopped
        // and its client released.
        locationClient.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    private fun locateServiceAddress() {
        // The city narrows the search, and the text geocoded is the remark for "078" services and
        // the joined address for all others.
        MapNavigator.geocode(
            this,
            serviceData?.city,
            findViewById<TextView>(R.id.addressTextView).text.toString()
        ) { latLng ->
            val center = LatLng(latLng.latitude, latLng.longitude)
            // currentLatLng was set just before this call, so the bounds cover both the user and
            // the service point, whichever of them lies further south or west.
            val bounds = LatLngBounds.builder().include(currentLatLng).include(center).build()
            findViewById<MapView>(R.id.mapView).let { mapView ->
                mapView.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150))
                mapView.map.addMarker(
                    MarkerOptions()
                        .position(latLng)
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
            // The result is in metres.
            val distance = AMapUtils.calculateLineDistance(
                currentLatLng, LatLng(
                    center.latitude,
                    center.longitude
                )
            )
            val decimalFormat = DecimalFormat("#.##")
            // For example, 12345.6 metres becomes 12.3456 km, which the "#.##" pattern shows as
            // "12.35km".
            findViewById<TextView>(R.id.distanceText).text = decimalFormat.format(distance / 1000) + "km"
        }

    }

    private fun startLocationTracking() {
        val locationOption = AMapLocationClientOption().apply {
            isMockEnable = false
            isNeedAddress = true
        }
        locationClient.setLocationOption(locationOption)
        findViewById<MapView>(R.id.mapView).let { mapView ->
            mapView.map.isMyLocationEnabled = true
            mapView.map.mapType = AMap.MAP_TYPE_NORMAL
            mapView.map.uiSettings.isMyLocationButtonEnabled = true
            // The zero-alpha stroke and fill colours hide the accuracy circle around the user's
            // position.
            mapView.map.myLocationStyle =
                MyLocationStyle()
                    .myLocationType(5)
                    .strokeColor(Color.argb(0, 0, 0, 0))
                    .radiusFillColor(Color.argb(0, 0, 0, 0))
                    .showMyLocation(true)
        }
        locationClient.startLocation()
    }

    private fun requestLocationPermission() {
        // Asks for the permissions in the LOCATION group. Any outcome with more than one denied
        // permission ends in onDenied without any action.
        PermissionUtils.permission(*PermissionConstants.getPermissions("LOCATION"))
            .callback(object :
                PermissionUtils.FullCallback {
                override fun onGranted(granted: List<String?>) {
                    startLocationTracking()
                }

                override fun onDenied(deniedForever: List<String?>, denied: List<String?>) {
                    // Location still starts when the only denied permission is background
                    // location, because foreground access was granted. Any other single denial
                    // opens the app settings screen through launchAppDetailsSettings, and multiple
                    // denials do nothing.
                    if (denied.isNotEmpty() && denied.size == 1) {
                        if (denied.get(0)=="android.permission.ACCESS_BACKGROUND_LOCATION"){
                            startLocationTracking()
                        }else{
                            PermissionUtils.launchAppDetailsSettings()
                        }
                    }
                }
            }).request()
    }
}
