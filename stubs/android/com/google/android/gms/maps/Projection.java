// Stand-in for Google's map renderer (see README "Map renderer stand-in"): Web Mercator between
// LatLng and screen pixels for one camera, view size and padding (north up, no tilt).
package com.google.android.gms.maps;

import android.graphics.Point;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Maps between LatLng and view pixels: the constructor fixes the pixel scale (TILE times 2^zoom),
 * the centre of the view less its padding, and the camera target on the 0..1 world plane. A
 * point's pixel is its world offset from that target times the scale, counted from that centre.
 * The reverse wraps longitude round the world and clamps latitude to the plane.
 */
public final class Projection {
    /** Tile size in pixels at zoom 0 (the world is TILE * 2^zoom pixels wide). */
    static final double TILE = 256;

    private final double centerX, centerY, scale;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        this.width = width;
        this.height = height;
        this.scale = TILE * Math.pow(2, camera.zoom);
        this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        this.originX = worldX(camera.target.longitude);
        this.originY = worldY(camera.target.latitude);
    }

    private final double originX, originY;

    /** 0..1 across the world, west to east. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0..1 across the world, north to south. */
    static double worldY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng toLatLng(double x, double y) {
        double lng = x * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, lng);
    }

    double screenX(double worldX) {
        double dx = worldX - originX;
        if (dx > 0.5) dx -= 1; else if (dx < -0.5) dx += 1;
        return centerX + dx * scale;
    }

    double screenY(double worldY) {
        return centerY + (worldY - originY) * scale;
    }

    double scale() {
        return scale;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(screenX(worldX(location.longitude))),
                (int) Math.round(screenY(worldY(location.latitude))));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = originX + (point.x - centerX) / scale;
        double y = originY + (point.y - centerY) / scale;
        x = x - Math.floor(x);
        return toLatLng(x, Math.max(0, Math.min(1, y)));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(farLeft).include(farRight).include(nearLeft).include(nearRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
