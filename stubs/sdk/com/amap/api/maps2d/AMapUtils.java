// Stand-in for AMap 2D map SDK's AMapUtils: great-circle distance in metres.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class AMapUtils {
    public static float calculateLineDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
