package app.integration

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.amap.api.maps.model.LatLng
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.blankj.utilcode.util.ToastUtils

/**
 * Hands navigation to the AMap app and turns addresses into map points.
 */
object MapNavigator {

    private const val AMAP_PACKAGE = "com.autonavi.minimap"

    /**
     * Opens AMap's navigation to [address]. Without the AMap app a toast says so and the app
     * store's AMap page opens, when there is a store.
     */
    fun navigateToAmap(activity: Activity, address: String) {
        // The app's own label is sent as sourceApplication. Both values are URI-encoded because an
        // address may contain spaces or '&'.
        val appName = activity.applicationInfo.loadLabel(activity.packageManager).toString()
        val navigation = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("androidamap://keywordNavi?sourceApplication=${Uri.encode(appName)}&keyword=${Uri.encode(address)}&style=2")
        ).setPackage(AMAP_PACKAGE)
        // setPackage limits the intent to AMap, so resolveActivity is null when no AMap activity
        // can handle the link.
        if (navigation.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(navigation)
            return
        }
        ToastUtils.showShort("请先安装高德地图")
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$AMAP_PACKAGE"))
        // Without a store app, startActivity would throw ActivityNotFoundException, so only the
        // toast is left.
        if (market.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(market)
        }
    }

    /**
     * Looks [address] up (preferring places in [city]) and gives [onResult] the first point found,
     * on the main thread. Nothing is called when the search fails or finds nothing.
     */
    fun geocode(context: Context, city: String?, address: String?, onResult: (LatLng) -> Unit) {
        val search = GeocodeSearch(context)
        search.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
            }

            override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
                // Any rCode other than 1000 counts as a failure and ends silently, as do an empty
                // address list and a missing point.
                if (rCode != 1000) return
                val point = result?.geocodeAddressList?.firstOrNull()?.latLonPoint ?: return
                onResult(LatLng(point.latitude, point.longitude))
            }
        })
        search.getFromLocationNameAsyn(GeocodeQuery(address, city))
    }
}
