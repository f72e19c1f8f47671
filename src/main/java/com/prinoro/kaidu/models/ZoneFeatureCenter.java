/*
 * Holds the center point of a zone feature, read from the XML elements Lat and Long. It converts
 * to a Maps LatLng, and that conversion is excluded from database mapping. The no-argument
 * constructor leaves both coordinates at 0.0.
 */
package com.prinoro.kaidu.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.Exclude;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ZoneFeatureCenter {
    @Element(name = "Lat")
    public double
            lat;
    @Element(name = "Long")
    public double
            lon;

    public ZoneFeatureCenter() {
    }

    public ZoneFeatureCenter(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    @Exclude
    public LatLng toLatLng() {
        return new LatLng(lat, lon);
    }
}
