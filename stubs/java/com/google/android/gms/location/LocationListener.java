/* Stand-in for Google Play services' fused location LocationListener: receives locations from FusedLocationApi.requestLocationUpdates. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
