/*
 * Stand-in for the AMap SDK's UiSettings: the map's on-screen controls, kept as given.
 */
package com.amap.api.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled;

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }
}
