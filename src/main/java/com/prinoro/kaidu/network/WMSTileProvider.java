package com.prinoro.kaidu.network;

import com.google.android.gms.maps.model.UrlTileProvider;

/**
 * Base of the WMS tile providers: turns a map tile into its bounding box in spherical mercator
 * metres (EPSG:900913), the box a WMS GetMap request asks for.
 */
public abstract class WMSTileProvider extends UrlTileProvider {

    // Indices into the array getBoundingBox returns. TileProviderFactory reads them in the order
    // MINX, MINY, MAXX, MAXY, the axis order of a WMS bbox.
    protected static final int MINX = 0;
    protected static final int MAXX = 1;
    protected static final int MINY = 2;
    protected static final int MAXY = 3;

    // Half the earth's circumference at the equator, in mercator metres: the map spans
    // -ORIGIN_SHIFT..ORIGIN_SHIFT on both axes.
    private static final double ORIGIN_SHIFT = Math.PI * 6378137.0;

    // The top left corner of tile 0/0.
    private static final double[] TILE_ORIGIN = {-ORIGIN_SHIFT, ORIGIN_SHIFT};
    private static final int ORIG_X = 0;
    private static final int ORIG_Y = 1;

    public WMSTileProvider(int width, int height) {
        super(width, height);
    }

    /**
     * The box of tile x, y (x grows to the east, y to the south) at the given zoom, where the map
     * is 2^zoom tiles wide, as {minX, maxX, minY, maxY}.
     */
    protected double[] getBoundingBox(int x, int y, int zoom) {
        double tileSize = 2 * ORIGIN_SHIFT / Math.pow(2, zoom);
        double[] bbox = new double[4];
        bbox[MINX] = TILE_ORIGIN[ORIG_X] + x * tileSize;
        bbox[MAXX] = TILE_ORIGIN[ORIG_X] + (x + 1) * tileSize;
        bbox[MINY] = TILE_ORIGIN[ORIG_Y] - (y + 1) * tileSize;
        bbox[MAXY] = TILE_ORIGIN[ORIG_Y] - y * tileSize;
        return bbox;
    }
}
