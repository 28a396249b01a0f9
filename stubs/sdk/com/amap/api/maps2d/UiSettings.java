// Stand-in for AMap 2D map SDK's UiSettings.
package com.amap.api.maps2d;

/**
 * Only stores flags; AMap's setters change the map's controls.
 */
public final class UiSettings {
    boolean myLocationButton, scrollGestures = true, zoomGestures = true, zoomControls = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
