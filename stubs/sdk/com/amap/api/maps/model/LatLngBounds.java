/*
 * Stand-in for the AMap SDK's LatLngBounds: the rectangle between its south-west and north-east
 * corners. As in the SDK, corners whose south-west one lies north of the north-east one make no
 * rectangle: both corners are left null. builder() spans the points it is given.
 */
package com.amap.api.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        boolean valid = southwest != null && northeast != null && southwest.latitude <= northeast.latitude;
        this.southwest = valid ? southwest : null;
        this.northeast = valid ? northeast : null;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            west = Math.min(west, point.longitude);
            north = Math.max(north, point.latitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
