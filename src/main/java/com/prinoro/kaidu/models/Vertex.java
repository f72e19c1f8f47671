/*
 * Holds a plain latitude/longitude pair that can be stored as data and converted to a Maps LatLng.
 * The conversion is excluded from database mapping.
 */
package com.prinoro.kaidu.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.Exclude;

public class Vertex {
    public double
            lat,
            lon;

    public Vertex() {
    }

    public Vertex(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;

    }

    @Exclude
    public LatLng toLatLng() {
        return new LatLng(lat, lon);
    }
}
