/*
 * Stand-in for the AMap SDK's Marker: a marker the map holds.
 */
package com.amap.api.maps.model;

public final class Marker {

    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }
}
