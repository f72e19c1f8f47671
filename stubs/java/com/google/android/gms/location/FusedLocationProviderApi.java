/* Stand-in for Google Play services' FusedLocationProviderApi: hands on Android's LocationManager last known location. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The device's location as LocationManager last knew it: from the GPS provider, else the network
 * provider, else the passive one. Needs a client connected with LocationServices.API, and the
 * location permission LocationManager asks for.
 */
public final class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
    };

    FusedLocationProviderApi() {
    }

    /**
     * The last known location, or null when no provider has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    /**
     * Hands the last known location, if any, to listener once, from the main looper, while the
     * client is still connected then.
     */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        checkConnected(client);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!client.isConnected()) {
                    return;
                }
                Location location = getLastLocation(client);
                if (location != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected with LocationServices.API");
        }
    }
}
