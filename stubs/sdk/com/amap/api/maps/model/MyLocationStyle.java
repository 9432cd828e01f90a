/*
 * Stand-in for the AMap SDK's MyLocationStyle: how the device's own position is shown, kept as
 * given.
 */
package com.amap.api.maps.model;

public final class MyLocationStyle {

    private int myLocationType;
    private int strokeColor;
    private int radiusFillColor;
    private boolean showMyLocation;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }
}
