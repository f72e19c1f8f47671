package com.prinoro.kaidu.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Turns a circle on the earth's surface into a ring of points.
 */
public class CircleManipulations {

    /**
     * Points on the circle of radius metres around center, one every step radians of bearing,
     * clockwise from north. The ring is not closed: the first point is not repeated. For example,
     * a step of 0.1 gives 63 points.
     */
    public static ArrayList<LatLng> getPoints(LatLng center, double radius, double step) {
        ArrayList<LatLng> points = new ArrayList<>();
        double lat = Math.toRadians(center.latitude);
        double lng = Math.toRadians(center.longitude);
        // Angular distance of the radius on the sphere.
        double d = radius / Geo.EARTH_RADIUS;
        for (double bearing = 0; bearing < 2 * Math.PI; bearing += step) {
            double pointLat = Math.asin(Math.sin(lat) * Math.cos(d)
                    + Math.cos(lat) * Math.sin(d) * Math.cos(bearing));
            double pointLng = lng + Math.atan2(Math.sin(bearing) * Math.sin(d) * Math.cos(lat),
                    Math.cos(d) - Math.sin(lat) * Math.sin(pointLat));
            points.add(new LatLng(Math.toDegrees(pointLat), Math.toDegrees(pointLng)));
        }
        return points;
    }
}
