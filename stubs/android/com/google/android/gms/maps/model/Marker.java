// Stand-in for Google's map renderer (see README "Map renderer stand-in"): a marker kept in memory
// by GoogleMap and drawn by MapView as its icon.
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable changed;
    private final Runnable removed;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU, anchorV, alpha, rotation, zIndex;
    private boolean visible, draggable, flat;
    private String title, snippet;
    private Object tag;

    public Marker(MarkerOptions options, Runnable changed, Runnable removed) {
        this.changed = changed;
        this.removed = removed;
        position = options.getPosition();
        icon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        alpha = options.getAlpha();
        rotation = options.getRotation();
        zIndex = options.getZIndex();
        visible = options.isVisible();
        draggable = options.isDraggable();
        flat = options.isFlat();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; changed.run(); }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon != null ? icon : BitmapDescriptorFactory.defaultMarker(); changed.run(); }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; changed.run(); }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; changed.run(); }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; changed.run(); }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; changed.run(); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; changed.run(); }
    public boolean isDraggable() { return draggable; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public boolean isFlat() { return flat; }
    public void setFlat(boolean flat) { this.flat = flat; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    /**
     * Ids here are "m" and the marker's identity hash, where Google's markers are numbered in turn
     * as "m0", "m1" and so on.
     */
    public String getId() { return "m" + System.identityHashCode(this); }
    public void remove() { removed.run(); }
}
