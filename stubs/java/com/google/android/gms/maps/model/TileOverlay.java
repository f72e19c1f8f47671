/* Stand-in for the Google Maps Android API's TileOverlay: a tile layer on a map, removable; no tiles are loaded or drawn. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final TileProvider mTileProvider;
    private final List<TileOverlay> mMapTileOverlays;

    /**
     * Made by GoogleMap.addTileOverlay; mapTileOverlays is the map's list of overlays, which
     * remove() takes this overlay out of.
     */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> mapTileOverlays) {
        mTileProvider = options.getTileProvider();
        mMapTileOverlays = mapTileOverlays;
    }

    /**
     * Stand-in accessor (the real overlay has none): the provider the overlay's tiles come from.
     */
    public TileProvider getTileProvider() {
        return mTileProvider;
    }

    public void remove() {
        mMapTileOverlays.remove(this);
    }
}
