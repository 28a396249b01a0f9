// Stand-in for AMap 2D map SDK's CameraUpdate: a change applied to the map's camera.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
