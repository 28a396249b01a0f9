// Stand-in for AMap 2D map SDK's MapView: a layout view holding an AMap; it draws no tiles.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray("amap_camera");
        if (c != null) {
            map.camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2]);
        }
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty in this stub; AMap's MapView pauses and resumes its map in these.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        outState.putDoubleArray("amap_camera", new double[]{c.target.latitude, c.target.longitude, c.zoom});
    }
}
