/*
 * Stand-in for the AMap SDK's CameraUpdate: a camera move, made by CameraUpdateFactory and applied
 * by AMap.moveCamera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    final Float zoom;
    final LatLng target;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(Float zoom, LatLng target, LatLngBounds bounds, int padding) {
        this.zoom = zoom;
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }
}
