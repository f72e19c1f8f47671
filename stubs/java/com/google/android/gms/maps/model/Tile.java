/* Stand-in for the Google Maps Android API's Tile: one map tile image (size in pixels and encoded image bytes). */
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
