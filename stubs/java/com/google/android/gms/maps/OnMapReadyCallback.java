/* Stand-in for the Google Maps Android API's OnMapReadyCallback: receives the map from SupportMapFragment.getMapAsync. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
