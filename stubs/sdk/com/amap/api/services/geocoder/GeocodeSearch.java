/*
 * Stand-in for the AMap search SDK's GeocodeSearch (the served com.amap.api:search needs the
 * vendor's servers), working over the short place list shipped with the stand-ins
 * (stubs/resources/standin/amap-places.csv). getFromLocationAsyn answers with the full address of
 * the place nearest to the point; getFromLocationNameAsyn with the places matching the address as
 * a keyword (those of the query's city first). Answers reach the listener on the main thread with
 * code 1000 (success).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import standin.AmapPlaces;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        // Radius and coordinate type go unread here: the nearest listed place answers however far
        // away, while the SDK searches only within that radius.
        AmapPlaces.Place place = AmapPlaces.nearest(point.getLatitude(), point.getLongitude());
        RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(place == null ? null : place.formatAddress()));
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, 1000);
            }
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> addresses = new ArrayList<>();
        for (AmapPlaces.Place place : AmapPlaces.search(query.getLocationName(), query.getCity())) {
            addresses.add(new GeocodeAddress(place.formatAddress(), new LatLonPoint(place.latitude, place.longitude)));
        }
        GeocodeResult result = new GeocodeResult(addresses);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGeocodeSearched(result, 1000);
            }
        });
    }
}
