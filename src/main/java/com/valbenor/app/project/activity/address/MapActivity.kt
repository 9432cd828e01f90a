/*
 * Lets the user pick an address from a map. Once location permission is granted, it starts
 * locating and centres the map on the first fix. It then searches points of interest near that
 * address, and each time the camera stops it reverse-geocodes the map centre and searches again
 * with the resulting address. A typed query runs the same POI search, and every result replaces
 * the list shown by SuggestionAdapter, whose row click returns the chosen item and closes this
 * screen. The shared city field, set from the first fix, limits later searches to that city.
 */
package com.valbenor.app.project.activity.address

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import app.ui.setDebouncedClickListener
import app.ui.addAfterTextChangedListener

import com.valbenor.app.project.R
import com.valbenor.app.project.bean.SuggestionAddressBean
import com.valbenor.base.BaseAct
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils

import kotlinx.android.synthetic.main.activity_map.*

//地图页面
class MapActivity : BaseAct(), LocationSource {
    private var onLocationChangedListener: LocationSource.OnLocationChangedListener? = null
    // Built in startLocating and then set on the client; it is not initialised before that, so
    // reading it earlier throws.
    private lateinit var locationOption: AMapLocationClientOption
    private var firstLocate = true
    // Shared by all POI searches: each result callback clears and refills it before passing it to
    // the adapter, so only the latest search's results are kept.
    private var suggestions = arrayListOf<SuggestionAddressBean>()

    // Created on first use with this activity, which a row click finishes with a result.
    private val adapter: SuggestionAdapter by lazy {
        SuggestionAdapter(this)
    }
    // Taken from the first successful fix; POI searches made before that use this initial value as
    // their city.
    private var city: String = ""
    // Created on the first reverseGeocode call. Its callback feeds the formatted address of the
    // map centre into searchPoi; any other outcome only shows a toast, and forward geocoding
    // results are ignored.
    private val geocodeSearch: GeocodeSearch by lazy {
        GeocodeSearch(this@MapActivity).also {
            it.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                    // 1000 is handled as success, yet a search runs only when the result, its
                    // address and formatAddress are all non-null.
                    if (rCode == 1000) {
                        if (result != null && result.regeocodeAddress != null
                            && result.regeocodeAddress.formatAddress != null
                        ) {
                            val addr = result.regeocodeAddress.formatAddress
                            searchPoi(addr) // 输入地址名称进行pos搜索
                        } else {
                            ToastUtils.showShort("逆编码失败")
                        }
                    } else if (rCode == 27) {
                        ToastUtils.showShort("网络错误")
                    } else {
                        ToastUtils.showShort("逆编码：未知错误")

                    }
                }

                override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
                }
            })
        }
    }
    // Created lazily with its listener and a first option; startLocating sets a continuous option
    // on it before starting, which replaces this one.
    private val locationClient: AMapLocationClient by lazy {
        AMapLocationClient(this@MapActivity).also {
            it.setLocationListener { amapLocation ->
                mapView.map.moveCamera(CameraUpdateFactory.zoomTo(17f))
                if (amapLocation != null) {
                    // Only a fix with error code 0 moves the camera, stops locating and searches;
                    // failed fixes are ignored and locating goes on.
                    if (amapLocation.errorCode == 0) {
                        mapView.map.moveCamera(CameraUpdateFactory.zoomTo(17f))
                        mapView.map.moveCamera(
                            CameraUpdateFactory.changeLatLng(
                                LatLng(
                                    amapLocation.latitude,
                                    amapLocation.longitude
                                )
                            )
                        )
                        it.stopLocation() // 确保只获取一次
                        // Set before searchPoi so this and later POI queries are restricted to the
                        // located city.
                        city = amapLocation.city
                        searchPoi(amapLocation.address) // 输入地址名称进行pos搜索

                    }
                }
            }
            val option = AMapLocationClientOption()
            option.isNeedAddress = true
            option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            it.setLocationOption(option)
        }
    }

    // Starts repeated locating every 5000 ms with mock locations refused; the listener in
    // locationClient stops it at the first successful fix, so the interval only matters while
    // fixes keep failing.
    private fun startLocating() {
        locationOption = AMapLocationClientOption().apply {
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            isNeedAddress = true
            isOnceLocation = false // 持续定位
            isWifiActiveScan = true
            isMockEnable = false
            interval = 5000
        }
        locationClient.setLocationOption(locationOption) // 设置定位参数后再启动定位
        mapView.map.isMyLocationEnabled = true
        mapView.map.uiSettings.isMyLocationButtonEnabled = true // 示默认定位按钮
        locationClient.startLocation() // 启动定位
    }

    // Runs only from the permission grant callback, after mapView.onCreate. The camera listener
    // ties map panning to searching: every finished camera move leads to reverseGeocode and, on
    // success, searchPoi.
    private fun initMap() {
        // 启动定位
        startLocating()
        mapView.map.addOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition?) {
            }

            override fun onCameraChangeFinish(position: CameraPosition?) {
                // position is asserted non-null, so a null position from the map throws here.
                val centerLatLon = LatLonPoint(position!!.target.latitude, position.target.longitude)
                // 逆编码中心点坐标
                reverseGeocode(centerLatLon)
            }
        })
        adapter.setOnItemClickListener { _, view, pos ->
            adapter.data
            adapter.notifyDataSetChanged()

        }
        mapView.map.apply {
            isMyLocationEnabled = true // 显示我的位置
            mapType = AMap.MAP_TYPE_NORMAL // 普通地图
            uiSettings.isMyLocationButtonEnabled = true // 设置默认定位按钮是否显示
            myLocationStyle = MyLocationStyle().apply {
                myLocationType(5)
                // Alpha 0 makes the accuracy circle's border fully transparent, and the fill below
                // likewise.
                strokeColor(Color.argb(0, 0, 0, 0))// 设置定位圆圈的边框颜色
                radiusFillColor(Color.argb(0, 0, 0, 0))// 设置定位圆圈的填充颜色
                // 启用我的位置
                showMyLocation(true)
            }
        }

    }


    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        onLocationChangedListener = listener
    }


    override fun deactivate() {
    }

    override fun getLayoutId(): Int = R.layout.activity_map
    override fun initListener() {
    }

    override fun initViews() {
        // 返回键
        ivBack.setDebouncedClickListener {
            this.finish()
        }
        // 搜索框内容监听
        etPoi.addAfterTextChangedListener {
            val length = it.length
        }
        // 点击搜索
        ivSearch.setDebouncedClickListener {
            // Trims and strips every space, so " Central Park " becomes "CentralPark"; a blank
            // entry stops here with a toast instead of reaching searchPoi.
            val trim = etPoi.text.toString().trim().replace(" ", "")
            if (trim.isEmpty()) {
                ToastUtils.showShort("请输入要搜索的地址")
                return@setDebouncedClickListener
            }
            searchPoi(trim)
        }


    }

    // mapView.onCreate comes first so the map exists before any later map call. The map is only
    // set up once location permission is granted; the adapter is attached to the list either way.
    override fun initData(savedInstanceState: Bundle?) {
        mapView.onCreate(savedInstanceState)
        //设置标题
        tvTitle.text = "定位地址"
        //申请定位权限
        PermissionUtils.permission(*PermissionConstants.getPermissions("LOCATION")).callback(
            object : PermissionUtils.FullCallback {
                override fun onGranted(granted: MutableList<String>) {
                    initMap()
                }

                override fun onDenied(
                    deniedForever: MutableList<String>,
                    denied: MutableList<String>
                ) {
                    LogUtils.d(deniedForever)
                    LogUtils.d(denied)
                    // On denial the map is never initialised; the user is sent to this app's
                    // settings page to grant the permission.
                    PermissionUtils.launchAppDetailsSettings()
                }
            }
        ).request()
        //授权后初始化地图

        //适配器
        rvAddress.adapter = adapter
    }

    // 必须重写以下方法以管理地图生命周期
    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // Location may still be running (no good fix yet), so it is stopped and its client
        // released.
        locationClient.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }


    // Runs an asynchronous POI search for the query within the current city and replaces the
    // suggestion list with its results; a blank query only shows a toast. Called by the search
    // button, the first location fix and each reverse-geocode success.
    private fun searchPoi(query: String) {
        if (query.isBlank()) {
            ToastUtils.showShort("请输入地址后搜索")
            return
        }
        val poiQuery = PoiSearch.Query(query, "", city)
        poiQuery.extensions = "all" // 返回详细结果
        val poiSearch = PoiSearch(this, poiQuery)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(poiResult: PoiResult?, rCode: Int) {
                // The list is cleared before rCode or the result is looked at, so a failed or
                // empty search leaves the adapter with an empty list.
                suggestions.clear()
                poiResult?.let { result ->
                    result.pois?.let { pois ->
                        pois.forEachIndexed { index, poiItem ->
                            LogUtils.d(poiItem.toString())
                            suggestions.add(
                                SuggestionAddressBean(
                                    poiItem.provinceName,
                                    poiItem.cityName,
                                    poiItem.adName,
                                    poiItem.snippet,
                                    poiItem.title,
                                    poiItem.latLonPoint.latitude.toString(),
                                    poiItem.latLonPoint.longitude.toString(),
                                    poiItem.adCode,
                                    isChecked = index == 0
                                )
                            )
                        }
                    }
                }
                adapter.setList(suggestions)
            }

            override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {
            }
        })
        poiSearch.searchPOIAsyn()
    }


    /**
     * 逆编码中心点坐标为地址
     * @param latLonPoint LatLonPoint 中心点坐标
     */
    private fun reverseGeocode(latLonPoint: LatLonPoint) {
        // Looks for an address within 200 metres of the point, given in AMap coordinates; the
        // answer arrives in geocodeSearch's listener.
        val query = RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP)
        geocodeSearch.getFromLocationAsyn(query)
    }

    companion object {
        /**
         * Intent for starting this screen; a caller reads the chosen address from the
         * "addressItem" extra of the result.
         */
        fun createIntent(context: Context) = Intent(context, MapActivity::class.java)
    }

}
