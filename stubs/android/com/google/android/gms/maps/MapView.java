// Stand-in for Google's map renderer, which lives in the Play services app (absent under
// Robolectric): see README "Map renderer stand-in". The view draws its GoogleMap's content as plain
// shapes (a plain ground with tile lines, tiles from local tile providers, polygons as filled
// paths, markers as their icons) and turns a tap into a marker or map click and a drag into a
// marker drag or a camera move. No map data is fetched.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Tile, Bitmap> decoded = new WeakHashMap<>();
    private final int touchSlop;
    private float lastX, lastY, downX, downY;
    private boolean moved, markerDragging;
    private Marker downMarker;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The map is handed over on the next main-loop turn, as the real view does once created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /**
     * These lifecycle calls do nothing here, unlike the real view, which needs them forwarded to
     * create, resume, pause and save the map; nothing is written to or read from the Bundle.
     */
    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onLowMemory() {}
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        // Satellite, terrain and hybrid types draw the same plain ground as the normal type, and
        // traffic, buildings, style and my-location are not drawn, unlike the real map's imagery.
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NONE ? Color.rgb(238, 238, 238) : Color.rgb(242, 239, 233));
        int zoom = Math.max(0, Math.min(22, Math.round(map.getCameraPosition().zoom)));
        if (map.getMapType() != GoogleMap.MAP_TYPE_NONE) {
            drawTileLines(canvas, projection, zoom);
        }
        List<Object> layers = new ArrayList<>();
        for (TileOverlay overlay : map.tileOverlays) if (overlay.isVisible()) layers.add(overlay);
        for (Polygon polygon : map.polygons) if (polygon.isVisible()) layers.add(polygon);
        layers.sort((a, b) -> Float.compare(zIndex(a), zIndex(b)));
        for (Object layer : layers) {
            if (layer instanceof TileOverlay) drawTiles(canvas, projection, (TileOverlay) layer, zoom);
            else drawPolygon(canvas, projection, (Polygon) layer);
        }
        List<Marker> markers = new ArrayList<>(map.markers);
        markers.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        for (Marker marker : markers) if (marker.isVisible()) drawMarker(canvas, projection, marker);
    }

    private static float zIndex(Object layer) {
        return layer instanceof TileOverlay ? ((TileOverlay) layer).getZIndex() : ((Polygon) layer).getZIndex();
    }

    private void drawTileLines(Canvas canvas, Projection projection, int zoom) {
        double size = projection.scale() / Math.pow(2, zoom);
        if (size < 16) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.rgb(221, 216, 205));
        double startX = projection.screenX(0) % size, startY = projection.screenY(0) % size;
        for (double x = startX; x < getWidth(); x += size) canvas.drawLine((float) x, 0, (float) x, getHeight(), paint);
        for (double y = startY; y < getHeight(); y += size) canvas.drawLine(0, (float) y, getWidth(), (float) y, paint);
    }

    private void drawTiles(Canvas canvas, Projection projection, TileOverlay overlay, int zoom) {
        int n = 1 << zoom;
        double size = projection.scale() / n;
        LatLng topLeft = projection.fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = projection.fromScreenLocation(new Point(getWidth(), getHeight()));
        int x0 = (int) Math.floor(Projection.worldX(topLeft.longitude) * n);
        int y0 = (int) Math.floor(Projection.worldY(topLeft.latitude) * n);
        int y1 = (int) Math.floor(Projection.worldY(bottomRight.latitude) * n);
        int columns = (int) Math.ceil(getWidth() / size) + 1;
        float transparency = Math.max(0f, Math.min(1f, overlay.getTransparency()));
        paint.setAlpha(Math.round(255 * (1 - transparency)));
        // At most 16 tile columns and 16 rows are drawn per overlay, a cap the real map does not
        // have.
        for (int i = 0; i <= columns && i < 16; i++) {
            int x = ((x0 + i) % n + n) % n;
            for (int y = Math.max(0, y0); y <= Math.min(n - 1, y1) && y - y0 < 16; y++) {
                Tile tile = overlay.tile(x, y, zoom);
                if (tile == null) continue;
                Bitmap bitmap = decoded.get(tile);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                    if (bitmap == null) continue;
                    decoded.put(tile, bitmap);
                }
                float left = (float) projection.screenX((double) x / n), top = (float) projection.screenY((double) y / n);
                canvas.drawBitmap(bitmap, null, new RectF(left, top, (float) (left + size), (float) (top + size)), paint);
            }
        }
        paint.setAlpha(255);
    }

    private void drawPolygon(Canvas canvas, Projection projection, Polygon polygon) {
        if (polygon.getPoints().isEmpty()) return;
        Path path = new Path();
        for (LatLng point : polygon.getPoints()) {
            Point p = projection.toScreenLocation(point);
            if (path.isEmpty()) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
        }
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(polygon.getFillColor());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(polygon.getStrokeWidth());
        paint.setColor(polygon.getStrokeColor());
        canvas.drawPath(path, paint);
    }

    private RectF markerBounds(Projection projection, Marker marker, Bitmap icon) {
        Point p = projection.toScreenLocation(marker.getPosition());
        float left = p.x - marker.getAnchorU() * icon.getWidth(), top = p.y - marker.getAnchorV() * icon.getHeight();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    private void drawMarker(Canvas canvas, Projection projection, Marker marker) {
        if (marker.getPosition() == null) return;
        Bitmap icon = marker.getIcon().toBitmap(getContext());
        RectF bounds = markerBounds(projection, marker, icon);
        canvas.save();
        canvas.rotate(marker.getRotation(), bounds.left + marker.getAnchorU() * icon.getWidth(), bounds.top + marker.getAnchorV() * icon.getHeight());
        paint.setAlpha(Math.round(255 * marker.getAlpha()));
        canvas.drawBitmap(icon, null, bounds, paint);
        paint.setAlpha(255);
        canvas.restore();
    }

    /** The topmost visible marker whose icon covers the point, or null. */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        Marker found = null;
        for (Marker marker : map.markers) {
            if (!marker.isVisible() || marker.getPosition() == null) continue;
            if (markerBounds(projection, marker, marker.getIcon().toBitmap(getContext())).contains(x, y)
                    && (found == null || marker.getZIndex() >= found.getZIndex())) {
                found = marker;
            }
        }
        return found;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = markerDragging = false;
                downMarker = markerAt(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) return true;
                moved = true;
                // A drag starts once the finger passes the touch slop, unlike the real map, where
                // a marker drag needs a long press first.
                if (downMarker != null && downMarker.isDraggable() && map.markerDragListener != null) {
                    if (!markerDragging) map.markerDragListener.onMarkerDragStart(downMarker);
                    markerDragging = true;
                    downMarker.setPosition(map.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
                    map.markerDragListener.onMarkerDrag(downMarker);
                } else if (map.getUiSettings().isScrollGesturesEnabled()) {
                    Point center = map.getProjection().toScreenLocation(map.getCameraPosition().target);
                    LatLng target = map.getProjection().fromScreenLocation(new Point(Math.round(center.x - (x - lastX)), Math.round(center.y - (y - lastY))));
                    map.moveTo(new CameraPosition(target, map.getCameraPosition().zoom, 0f, 0f), GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (markerDragging) {
                    map.markerDragListener.onMarkerDragEnd(downMarker);
                } else if (!moved) {
                    onTap(x, y);
                }
                downMarker = null;
                return true;
            // Other actions, including second pointers, are ignored, so there is no pinch,
            // double-tap zoom, rotate or tilt gesture, unlike the real map.
            default:
                return true;
        }
    }

    private void onTap(float x, float y) {
        if (downMarker != null) {
            boolean consumed = map.markerClickListener != null && map.markerClickListener.onMarkerClick(downMarker);
            // An unconsumed marker click only centres the camera; unlike the real map, no info
            // window is opened.
            if (!consumed) map.animateCamera(CameraUpdateFactory.newLatLng(downMarker.getPosition()));
        } else if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }
}
