// Stand-in for Google's map renderer, which lives in the Play services app (absent under
// Robolectric): see README "Map renderer stand-in". Markers, polygons, tile overlays and the
// camera are kept in memory; MapView draws them as plain shapes and turns touches into clicks,
// drags and camera moves. Camera changes happen at once (animations too) and report move-started,
// move and, on the next main-loop turn, idle, like the real map.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }
    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    final MapView view;
    final List<Marker> markers = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    final List<TileOverlay> tileOverlays = new ArrayList<>();
    final int[] padding = new int[4];
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable idle = this::reportIdle;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private float minZoom = 2f, maxZoom = 21f;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled, buildingsEnabled, myLocationEnabled;
    private MapStyleOptions style;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveStartedListener moveStartedListener;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    OnMarkerDragListener markerDragListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    int width() { return view.getWidth(); }
    int height() { return view.getHeight(); }

    public final Marker addMarker(MarkerOptions options) {
        Marker[] holder = new Marker[1];
        holder[0] = new Marker(options, view::invalidate, () -> { markers.remove(holder[0]); view.invalidate(); });
        markers.add(holder[0]);
        view.invalidate();
        return holder[0];
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon[] holder = new Polygon[1];
        holder[0] = new Polygon(options, view::invalidate, () -> { polygons.remove(holder[0]); view.invalidate(); });
        polygons.add(holder[0]);
        view.invalidate();
        return holder[0];
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay[] holder = new TileOverlay[1];
        holder[0] = new TileOverlay(options, view::invalidate, () -> { tileOverlays.remove(holder[0]); view.invalidate(); });
        tileOverlays.add(holder[0]);
        view.invalidate();
        return holder[0];
    }

    public final void clear() {
        markers.clear();
        polygons.clear();
        tileOverlays.clear();
        view.invalidate();
    }

    public final CameraPosition getCameraPosition() { return camera; }

    public final Projection getProjection() {
        return new Projection(camera, width(), height(), padding);
    }

    public final UiSettings getUiSettings() { return uiSettings; }

    public final void moveCamera(CameraUpdate update) {
        moveTo(update.change.apply(this), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /** Lands at once; the callback hears onFinish. */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    void moveTo(CameraPosition position, int reason) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, position.zoom));
        if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(reason);
        // Bearing and tilt of the requested position are reset to 0 here, unlike the real map,
        // which keeps them.
        camera = new CameraPosition(position.target, zoom, 0f, 0f);
        if (moveListener != null) moveListener.onCameraMove();
        view.invalidate();
        handler.removeCallbacks(idle);
        handler.post(idle);
    }

    private void reportIdle() {
        if (idleListener != null) idleListener.onCameraIdle();
    }

    public final void setMinZoomPreference(float zoom) { minZoom = zoom; if (maxZoom < zoom) maxZoom = zoom; }
    public final void setMaxZoomPreference(float zoom) { maxZoom = zoom; if (minZoom > zoom) minZoom = zoom; }
    public final void resetMinMaxZoomPreference() { minZoom = 2f; maxZoom = 21f; }
    public final float getMinZoomLevel() { return minZoom; }
    public final float getMaxZoomLevel() { return maxZoom; }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left; padding[1] = top; padding[2] = right; padding[3] = bottom;
        view.invalidate();
    }

    public final void setMapType(int type) { mapType = type; view.invalidate(); }
    public final int getMapType() { return mapType; }
    /**
     * The style is only stored, never parsed, so this always returns true; the real map returns
     * false when the style cannot be parsed.
     */
    public final boolean setMapStyle(MapStyleOptions style) { this.style = style; return true; }
    public final void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; view.invalidate(); }
    public final boolean isTrafficEnabled() { return trafficEnabled; }
    public final void setBuildingsEnabled(boolean enabled) { buildingsEnabled = enabled; }
    public final boolean isBuildingsEnabled() { return buildingsEnabled; }
    /**
     * No permission check is made and no location dot is drawn, unlike the real map, which throws
     * a SecurityException without a location permission.
     */
    public final void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public final boolean isMyLocationEnabled() { return myLocationEnabled; }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) { idleListener = listener; }
    public final void setOnCameraMoveListener(OnCameraMoveListener listener) { moveListener = listener; }
    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListener = listener; }
    public final void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public final void setOnMarkerDragListener(OnMarkerDragListener listener) { markerDragListener = listener; }
}
