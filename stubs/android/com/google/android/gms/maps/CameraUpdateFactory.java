// Stand-in for Google's map renderer (see README "Map renderer stand-in"): camera updates computed
// on the Web Mercator plane of the in-memory GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(map -> at(target, map.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(map -> at(target, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> at(map.getCameraPosition().target, zoom));
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(map -> at(map.getCameraPosition().target, map.getCameraPosition().zoom + amount));
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    /** Uses the map view's size; like the real map, throws while the view has no size. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            if (map.width() <= 0 || map.height() <= 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            return fit(bounds, map.width(), map.height(), padding);
        });
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(map -> fit(bounds, width, height, padding));
    }

    private static CameraPosition at(LatLng target, float zoom) {
        return new CameraPosition(target, zoom, 0f, 0f);
    }

    /** The largest zoom at which the bounds fit into width x height less the padding. */
    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double x1 = Projection.worldX(bounds.southwest.longitude), x2 = Projection.worldX(bounds.northeast.longitude);
        double y1 = Projection.worldY(bounds.northeast.latitude), y2 = Projection.worldY(bounds.southwest.latitude);
        if (x2 < x1) x2 += 1.0; // bounds across the 180th meridian
        double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
        double spanX = Math.max(x2 - x1, 1e-9), spanY = Math.max(y2 - y1, 1e-9);
        double zoom = Math.log(Math.min(w / (spanX * Projection.TILE), h / (spanY * Projection.TILE))) / Math.log(2);
        LatLng center = Projection.toLatLng((x1 + x2) / 2, (y1 + y2) / 2);
        return at(center, (float) Math.min(zoom, 21));
    }
}
