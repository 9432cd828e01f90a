/*
 * Stand-in for the AMap location SDK's AMapLocationClient (a device stand-in: there is no GPS,
 * Wi-Fi or cell network here). The device's position is a setting, read at every fix from the
 * system properties amap.location.lat and amap.location.lng (decimal degrees). startLocation
 * reports a fix to the listener on the main thread, then one every interval ms until stopLocation
 * or onDestroy, unless the option asks for a single fix. With the setting present the fix has
 * errorCode 0 and, when the option asks for an address, the address and city of the nearest place
 * of the AMap stand-in's place list; without it (or not a number) the fix fails with errorCode 13.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.AmapPlaces;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable locate = this::locate;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    /** Stops location and drops the listener; the client is not used again after this. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        if (!started) return;
        AMapLocation location = currentFix();
        if (option.isOnceLocation()) {
            started = false;
        } else {
            handler.postDelayed(locate, option.getInterval());
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private AMapLocation currentFix() {
        AMapLocation location = new AMapLocation("lbs");
        try {
            double lat = Double.parseDouble(System.getProperty("amap.location.lat", ""));
            double lng = Double.parseDouble(System.getProperty("amap.location.lng", ""));
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            if (option.isNeedAddress()) {
                AmapPlaces.Place place = AmapPlaces.nearest(lat, lng);
                if (place != null) {
                    location.setAddress(place.formatAddress());
                    location.setCity(place.city);
                }
            }
        } catch (NumberFormatException e) {
            location.setErrorCode(13);
            location.setErrorInfo("no position: set the system properties amap.location.lat and amap.location.lng");
        }
        return location;
    }
}
