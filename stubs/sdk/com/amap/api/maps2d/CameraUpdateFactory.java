// Stand-in for AMap 2D map SDK's CameraUpdateFactory (Web Mercator zoom, 256 px tiles, zoom 3..19).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(c.target, clamp(zoom));
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(target, clamp(zoom));
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds b, final int padding) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                double y1 = mercY(b.southwest.latitude), y2 = mercY(b.northeast.latitude);
                LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh((y1 + y2) / 2))),
                        (b.southwest.longitude + b.northeast.longitude) / 2);
                double spanX = Math.abs(b.northeast.longitude - b.southwest.longitude) / 360;
                double spanY = Math.abs(y2 - y1) / (2 * Math.PI);
                double zx = Math.log(Math.max(1, w - 2 * padding) / (256 * Math.max(spanX, 1e-9))) / Math.log(2);
                double zy = Math.log(Math.max(1, h - 2 * padding) / (256 * Math.max(spanY, 1e-9))) / Math.log(2);
                return new CameraPosition(center, w > 0 && h > 0 ? clamp((float) Math.min(zx, zy)) : c.zoom);
            }
        };
    }

    private static double mercY(double lat) {
        double r = Math.toRadians(lat);
        return Math.log(Math.tan(Math.PI / 4 + r / 2));
    }

    private static float clamp(float zoom) {
        return Math.max(3f, Math.min(19f, zoom));
    }
}
