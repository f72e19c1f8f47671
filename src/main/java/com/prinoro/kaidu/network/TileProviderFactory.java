/*
 * Builds map tile providers whose tile URLs are WMS GetMap requests against the configured server.
 * The base query is fixed once per provider, with the layers, a 256-pixel size, the projection and
 * PNG format. Each tile call then appends the bounding box of that tile.
 */
package com.prinoro.kaidu.network;

import android.net.Uri;
import android.text.TextUtils;

import com.prinoro.kaidu.BuildConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.IllegalFormatException;
import java.util.Locale;

public class TileProviderFactory {
    private static final String WMS_BASIC_PATH = BuildConfig.WMS_BASIC_PATH;
    /**
     * Airspace layer names for callers that have no layer choice of their own.
     */
    public static final String[] DEFAULT_LAYERS = new String[] {
            "AIXM Layer.Airspaces.Aixm-Ase-CTR",
            "AIXM Layer.Airspaces.Aixm-Ase-D",
            "AIXM Layer.Airspaces.Aixm-Ase-P",
            "AIXM Layer.Airspaces.Aixm-Ase-R",
            "AIXM Layer.Airspaces.Aixm-Ase-TMA",
            "AIXM Layer.Airspaces.Aixm-Ase-TRA",
            "AIXM Layer.Airspaces.Aixm-Ase-TSA",
    };

    public static WMSTileProvider getOsgeoWmsTileProvider(String[] layers) {
        // Only the joined layer list goes through Uri.encode, because the other values are already
        // percent-encoded in the literal.
        final String WMS_FORMAT_STRING =  WMS_BASIC_PATH
                + "?service=WMS"
                + "&version=1.3.0"
                + "&REQUEST=GetMap"
                + "&layers=" + Uri.encode(TextUtils.join(",", layers))
                + "&width=256"
                + "&height=256"
                + "&crs=EPSG%3A900913"
                + "&format=image%2Fpng"
                + "&transparent=true";

        WMSTileProvider tileProvider = new WMSTileProvider(512, 512) {
            @Override
            public synchronized URL getTileUrl(int xTile, int yTile, int zoom) {
                double[] bbox = getBoundingBox(xTile, yTile, zoom);

                try {
                    // Locale.US keeps a dot as the decimal separator, and the box is written in
                    // index order 0, 2, 1, 3 of the array from getBoundingBox.
                    String s = WMS_FORMAT_STRING + String.format(Locale.US, "&bbox=%f,%f,%f,%f",
                            bbox[0], bbox[2], bbox[1], bbox[3]);
                    return new URL(s);
                } catch (IllegalFormatException | MalformedURLException e) {
                    // getTileUrl declares no checked exceptions, so format or URL errors end as an
                    // AssertionError.
                    throw new AssertionError(e);
                }
            }

            /**
             * Whether the zoom level lies within the rendered range.
             */
            private boolean checkTileExists(int x, int y, int zoom) {
                int minZoom = 12;
                int maxZoom = 16;

                // For example, zoom 12 and 16 pass while 11 and 17 fail, and x and y are not
                // checked.
                return (zoom >= minZoom && zoom <= maxZoom);
            }
        };

        return tileProvider;
    }
}
