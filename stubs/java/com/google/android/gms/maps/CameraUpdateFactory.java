/* Stand-in for the Google Maps Android API's CameraUpdateFactory: makes the camera updates the app applies. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Zooms in by one level, keeping the target.
     */
    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    /**
     * Zooms out by one level, keeping the target.
     */
    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    /**
     * Centres the map on latLng, keeping the zoom.
     */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return CameraPosition.fromLatLngZoom(latLng, current.zoom);
            }
        };
    }

    /**
     * Centres the map on latLng at the given zoom.
     */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return CameraPosition.fromLatLngZoom(latLng, zoom);
            }
        };
    }

    /**
     * Centres the map on the middle of bounds (in Web Mercator) at the greatest zoom that shows
     * all of bounds inside the map view less padding pixels on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);

                double scaleX = (width - 2d * padding) / ((east - west) * Projection.TILE_SIZE);
                double scaleY = (height - 2d * padding) / ((south - north) * Projection.TILE_SIZE);
                float zoom = (float) (Math.log(Math.min(scaleX, scaleY)) / Math.log(2d));

                LatLng center = new LatLng(Projection.latitude((north + south) / 2d),
                        Projection.longitude((west + east) / 2d));
                return CameraPosition.fromLatLngZoom(center, zoom);
            }
        };
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return CameraPosition.fromLatLngZoom(current.target, current.zoom + amount);
            }
        };
    }
}
