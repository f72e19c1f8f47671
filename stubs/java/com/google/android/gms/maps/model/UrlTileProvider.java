/* Stand-in for the Google Maps Android API's UrlTileProvider: tiles named by URL; it never fetches them. */
package com.google.android.gms.maps.model;

import java.net.URL;

/**
 * A tile provider whose subclasses name each tile's image by URL. Nothing here draws tiles, so
 * nothing downloads them.
 */
public abstract class UrlTileProvider implements TileProvider {

    /**
     * @param width  width of the tile images in pixels (only a downloaded tile would carry it)
     * @param height height of the tile images in pixels
     */
    public UrlTileProvider(int width, int height) {
    }

    /**
     * The URL of the tile's image, or null when there is no tile there.
     */
    public abstract URL getTileUrl(int x, int y, int zoom);
}
