/* Stand-in for the Google Maps Android API's Marker: a marker on a map (position), removable; not drawn. */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker added with GoogleMap.addMarker, holding the options' position as it was when added.
 */
public final class Marker {
    private final LatLng mPosition;
    private final List<Marker> mMapMarkers;

    /**
     * Made by GoogleMap.addMarker; mapMarkers is the map's list of markers, which remove() takes
     * this marker out of.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mPosition = options.getPosition();
        mMapMarkers = mapMarkers;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
