/*
 * Converts between degrees and web-mercator metres. Each pair of functions is inverse: lon2x(180)
 * gives about 20037508 m, and x2lon of that gives 180 again.
 */
package com.prinoro.kaidu.utils;

/**
 * Spherical (web) mercator, EPSG:900913: degrees to metres and back.
 */
public class SphericalMercator {
    public static final double RADIUS = 6378137.0;

    public static double lon2x(double lon) {
        return Math.toRadians(lon) * RADIUS;
    }

    /**
     * Near ±90° the tangent grows without bound, so the poles themselves cannot be mapped to a
     * finite y.
     */
    public static double lat2y(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * RADIUS;
    }

    public static double x2lon(double x) {
        return Math.toDegrees(x / RADIUS);
    }

    public static double y2lat(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp(y / RADIUS)) - Math.PI / 2);
    }
}
