// Stand-in for Google's map renderer (see README "Map renderer stand-in"): the map's UI switches,
// kept in memory; gestures follow the scroll/zoom switches.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * These switches are only stored; the view draws no zoom controls, compass, toolbar or
     * my-location button, unlike the real map.
     */
    private boolean zoomControls, compass = true, toolbar = true, myLocationButton = true;
    private boolean rotate = true, scroll = true, tilt = true, zoom = true;

    public void setAllGesturesEnabled(boolean enabled) { rotate = scroll = tilt = zoom = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { toolbar = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotate = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scroll = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tilt = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoom = enabled; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public boolean isCompassEnabled() { return compass; }
    public boolean isMapToolbarEnabled() { return toolbar; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public boolean isRotateGesturesEnabled() { return rotate; }
    public boolean isScrollGesturesEnabled() { return scroll; }
    public boolean isTiltGesturesEnabled() { return tilt; }
    public boolean isZoomGesturesEnabled() { return zoom; }
}
