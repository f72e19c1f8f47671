/* Stand-in for the Google Maps Android API's VisibleRegion: the bottom corners of the map view. */
package com.google.android.gms.maps.model;

/**
 * The bottom corners of the map view on the earth (near is the bottom edge of the view).
 */
public final class VisibleRegion {
    public final LatLng nearLeft;
    public final LatLng nearRight;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
    }
}
