/* Stand-in for the Google Maps Android API's MarkerOptions: the position of a marker to add to a map (its title is not drawn, so not kept). */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
