/*
 * Stand-in for the AMap SDK's AMap controller (a renderer: the served com.amap.api:3dmap needs a
 * native map engine). It keeps the camera (starting on Beijing at zoom 10), the markers, the
 * settings and the camera-change listeners; every moveCamera updates the camera and calls each
 * listener's onCameraChange and onCameraChangeFinish with the new position. Fitting a rectangle
 * picks the highest zoom (3 to 19, 256-pixel Web Mercator tiles) at which it fits into the map view
 * less the padding; while the view has no size yet only the centre moves.
 */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final View mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<OnCameraChangeListener> cameraListeners = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private boolean myLocationEnabled;
    private int mapType = MAP_TYPE_NORMAL;
    private MyLocationStyle myLocationStyle;

    AMap(View mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void addOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListeners.add(listener);
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = camera.target;
        float zoom = camera.zoom;
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            int width = mapView.getWidth() - 2 * update.padding;
            int height = mapView.getHeight() - 2 * update.padding;
            if (width > 0 && height > 0) {
                zoom = fittingZoom(b, width, height);
            }
        }
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), camera.tilt, camera.bearing);
        for (OnCameraChangeListener listener : new ArrayList<>(cameraListeners)) {
            listener.onCameraChange(camera);
            listener.onCameraChangeFinish(camera);
        }
    }

    private static float fittingZoom(LatLngBounds b, int width, int height) {
        double spanX = (b.northeast.longitude - b.southwest.longitude) / 360.0;
        double spanY = mercatorY(b.southwest.latitude) - mercatorY(b.northeast.latitude);
        double zoomX = spanX > 0 ? log2(width / (256.0 * spanX)) : MAX_ZOOM;
        double zoomY = spanY > 0 ? log2(height / (256.0 * spanY)) : MAX_ZOOM;
        return (float) Math.min(zoomX, zoomY);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
