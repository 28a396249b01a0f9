// Stand-in for AMap search SDK's GeocodeSearch: reverse geocodes against the place list in Places, nearest first.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The search runs on the calling thread before the result is posted, where AMap searches in
     * the background; the code 1000 is sent every time.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(query, getFromLocation(query));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 1000);
                }
            }
        });
    }

    /**
     * Matches against the fixed Places.LIST table, not AMap's online service, and ignores the
     * query's latLonType.
     */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLng at = new LatLng(query.getPoint().getLatitude(), query.getPoint().getLongitude());
        final List<PoiItem> all = new ArrayList<PoiItem>();
        for (int i = 0; i < Places.LIST.length; i++) {
            String[] p = Places.LIST[i];
            LatLonPoint pt = new LatLonPoint(Double.parseDouble(p[2]), Double.parseDouble(p[3]));
            int d = Math.round(AMapUtils.calculateLineDistance(at, new LatLng(pt.getLatitude(), pt.getLongitude())));
            all.add(new PoiItem(String.valueOf(i), pt, p[0], p[1], d));
        }
        Collections.sort(all, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return a.getDistance() - b.getDistance();
            }
        });
        List<PoiItem> near = new ArrayList<PoiItem>();
        for (PoiItem p : all) {
            if (p.getDistance() <= query.getRadius()) {
                near.add(p);
            }
        }
        PoiItem nearest = all.get(0);
        String address = near.isEmpty() ? nearest.getSnippet() : nearest.getSnippet() + nearest.getTitle();
        return new RegeocodeAddress(address, near);
    }
}
