// Stand-in for AMap 2D map SDK's BitmapDescriptor: names the drawable a marker is drawn with.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
