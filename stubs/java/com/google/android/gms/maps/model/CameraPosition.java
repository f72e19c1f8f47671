/* Stand-in for the Google Maps Android API's CameraPosition: the point the map centres on and its zoom level. */
package com.google.android.gms.maps.model;

/**
 * An immutable camera: the target sits at the centre of the map view, and at zoom z the world is
 * 256 * 2^z pixels wide.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
