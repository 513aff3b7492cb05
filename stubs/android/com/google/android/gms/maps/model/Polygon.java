// Stand-in for Google's map renderer (see README "Map renderer stand-in"): a polygon kept in memory
// by GoogleMap and drawn by MapView as a filled path.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final Runnable changed;
    private final Runnable removed;
    private List<LatLng> points;
    private int fillColor, strokeColor;
    private float strokeWidth, zIndex;
    private boolean visible, clickable;
    private Object tag;

    public Polygon(PolygonOptions options, Runnable changed, Runnable removed) {
        this.changed = changed;
        this.removed = removed;
        points = new ArrayList<>(options.getPoints());
        fillColor = options.getFillColor();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
        zIndex = options.getZIndex();
        visible = options.isVisible();
        clickable = options.isClickable();
    }

    public List<LatLng> getPoints() { return points; }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); changed.run(); }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { fillColor = color; changed.run(); }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int color) { strokeColor = color; changed.run(); }
    public float getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(float width) { strokeWidth = width; changed.run(); }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; changed.run(); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; changed.run(); }
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    /**
     * Ids here are "pg" and the polygon's identity hash, where Google's polygons are numbered in
     * turn as "pg0", "pg1" and so on.
     */
    public String getId() { return "pg" + System.identityHashCode(this); }
    public void remove() { removed.run(); }
}
