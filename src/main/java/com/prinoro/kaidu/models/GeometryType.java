/*
 * Wraps a WKT geometry string for XML mapping. The circle constructor approximates a circle around
 * a map center with points from CircleManipulations. It writes them as a closed POLYGON, with each
 * point given as projected x and y from SphericalMercator.
 */
package com.prinoro.kaidu.models;

import com.google.android.gms.maps.model.LatLng;
import com.prinoro.kaidu.utils.CircleManipulations;
import com.prinoro.kaidu.utils.SphericalMercator;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GeometryType {
    @Element(name = "Wkt", required = false)
    public String wkt;

    public GeometryType() {
    }

    public GeometryType(String wkt) {
        this.wkt = wkt;
    }

    public GeometryType(LatLng center, double radius) {
        double step = 0.1;
        ArrayList<LatLng> mapPoints = CircleManipulations.getPoints(center, radius, step);
        // When no points are generated, wkt stays null.
        if(!mapPoints.isEmpty()) {
            StringBuilder points = new StringBuilder();
            String delim = "";
            points.append("POLYGON((");
            LatLng first = null;
            for(LatLng point : mapPoints) {
                // delim is empty only on the first iteration, which is how the first point is
                // remembered.
                if(delim.isEmpty())
                    first = point;
                // Each point is written as "x y", with longitude projected to x first, then
                // latitude projected to y.
                points
                        .append(delim)
                        .append(SphericalMercator.lon2x(point.longitude))
                        .append(" ")
                        .append(SphericalMercator.lat2y(point.latitude));
                delim = ",";
            }
            // Close the polygon ring with the first point
            if(first != null)
                points
                        .append(delim)
                        .append(SphericalMercator.lon2x(first.longitude))
                        .append(" ")
                        .append(SphericalMercator.lat2y(first.latitude));
            points.append("))");
            wkt = points.toString();
        }
    }
}
