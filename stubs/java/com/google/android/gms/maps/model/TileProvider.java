/* Stand-in for the Google Maps Android API's TileProvider: the source of a tile overlay's tiles. */
package com.google.android.gms.maps.model;

public interface TileProvider {
    /**
     * Returned by getTile when there is no tile at that place (nothing is drawn there).
     */
    Tile NO_TILE = new Tile(-1, -1, null);

    /**
     * The tile at column x, row y (from the north-west corner) of the 2^zoom x 2^zoom grid, or
     * null when it cannot be had now.
     */
    Tile getTile(int x, int y, int zoom);
}
