// Stand-in for Google's map renderer (see README "Map renderer stand-in"): a tile overlay kept in
// memory by GoogleMap. MapView draws the tiles its provider makes; URL tiles are not fetched.
package com.google.android.gms.maps.model;

import java.util.HashMap;
import java.util.Map;

public final class TileOverlay {
    private final Runnable changed;
    private final Runnable removed;
    private final TileProvider provider;
    private final Map<String, Tile> cache = new HashMap<>();
    private float zIndex, transparency;
    private boolean visible, fadeIn;

    public TileOverlay(TileOverlayOptions options, Runnable changed, Runnable removed) {
        this.changed = changed;
        this.removed = removed;
        provider = options.getTileProvider();
        zIndex = options.getZIndex();
        transparency = options.getTransparency();
        visible = options.isVisible();
        fadeIn = options.getFadeIn();
    }

    /** The tile at x, y, zoom from the provider, kept until clearTileCache; null for none. */
    public Tile tile(int x, int y, int zoom) {
        if (provider == null || provider instanceof UrlTileProvider) return null;
        String key = x + "," + y + "," + zoom;
        Tile tile = cache.get(key);
        if (tile == null) {
            tile = provider.getTile(x, y, zoom);
            if (tile == null || tile.data == null) return null;
            cache.put(key, tile);
        }
        return tile;
    }

    public void clearTileCache() { cache.clear(); changed.run(); }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; changed.run(); }
    public float getTransparency() { return transparency; }
    public void setTransparency(float transparency) { this.transparency = transparency; changed.run(); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; changed.run(); }
    public boolean getFadeIn() { return fadeIn; }
    public void setFadeIn(boolean fadeIn) { this.fadeIn = fadeIn; }
    public String getId() { return "t" + System.identityHashCode(this); }
    public void remove() { removed.run(); }
}
