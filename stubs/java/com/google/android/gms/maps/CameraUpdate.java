/* Stand-in for the Google Maps Android API's CameraUpdate: a camera change, computed from the camera it is applied to. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Made by CameraUpdateFactory and applied by GoogleMap.moveCamera / animateCamera.
 */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera after this update, from the current camera and the map view's size in pixels.
     */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
