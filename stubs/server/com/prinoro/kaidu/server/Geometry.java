/*
 * Stand-in for the vendor's web service (test host only): zone geometry in spherical mercator
 * metres (EPSG:900913) and the overlap test of the conflict check.
 */
package com.prinoro.kaidu.server;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Zones are exchanged as WKT POLYGON((x y,x y,...)) in mercator metres. A circle given as a
 * centre in degrees and a radius in ground metres is turned into a polygon in the same space;
 * in mercator a ground distance at latitude lat is 1/cos(lat) times longer.
 */
final class Geometry {
    private static final double EARTH_RADIUS = 6378137.0;

    private static final int CIRCLE_VERTICES = 72;

    private Geometry() {
    }

    static double lon2x(double lon) {
        return Math.toRadians(lon) * EARTH_RADIUS;
    }

    static double lat2y(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * EARTH_RADIUS;
    }

    /**
     * The points of the first ring of a WKT POLYGON, as {x, y}; null when the text is no polygon.
     */
    static List<double[]> parsePolygon(String wkt) {
        if (wkt == null) {
            return null;
        }
        String text = wkt.trim();
        if (!text.toUpperCase(Locale.US).startsWith("POLYGON")) {
            return null;
        }
        int start = text.indexOf('(');
        if (start < 0) {
            return null;
        }
        while (start < text.length() && (text.charAt(start) == '(' || Character.isWhitespace(text.charAt(start)))) {
            start++;
        }
        int end = text.indexOf(')', start);
        if (end < 0) {
            return null;
        }
        List<double[]> points = new ArrayList<>();
        try {
            for (String pair : text.substring(start, end).split(",")) {
                String[] xy = pair.trim().split("\\s+");
                points.add(new double[]{Double.parseDouble(xy[0]), Double.parseDouble(xy[1])});
            }
        } catch (RuntimeException e) {
            return null;
        }
        return points.size() >= 3 ? points : null;
    }

    /**
     * A closed polygon around the circle, first point repeated at the end.
     */
    static List<double[]> circle(double lat, double lon, double radiusMetres) {
        double cx = lon2x(lon);
        double cy = lat2y(lat);
        double r = radiusMetres / Math.cos(Math.toRadians(lat));
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i < CIRCLE_VERTICES; i++) {
            double angle = 2 * Math.PI * i / CIRCLE_VERTICES;
            points.add(new double[]{cx + r * Math.cos(angle), cy + r * Math.sin(angle)});
        }
        points.add(points.get(0));
        return points;
    }

    /**
     * A rectangle from its south-west and north-east corners in degrees, as a closed ring.
     */
    static List<double[]> box(double south, double west, double north, double east) {
        List<double[]> points = new ArrayList<>();
        points.add(new double[]{lon2x(west), lat2y(south)});
        points.add(new double[]{lon2x(east), lat2y(south)});
        points.add(new double[]{lon2x(east), lat2y(north)});
        points.add(new double[]{lon2x(west), lat2y(north)});
        points.add(new double[]{lon2x(west), lat2y(south)});
        return points;
    }

    static String toWkt(List<double[]> points) {
        StringBuilder wkt = new StringBuilder("POLYGON((");
        String delimiter = "";
        for (double[] point : points) {
            wkt.append(delimiter).append(point[0]).append(' ').append(point[1]);
            delimiter = ",";
        }
        return wkt.append("))").toString();
    }

    private static Area area(List<double[]> points) {
        Path2D.Double path = new Path2D.Double();
        path.moveTo(points.get(0)[0], points.get(0)[1]);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i)[0], points.get(i)[1]);
        }
        path.closePath();
        return new Area(path);
    }

    /**
     * Whether the two polygons share any area.
     */
    static boolean overlap(List<double[]> a, List<double[]> b) {
        Area shared = area(a);
        shared.intersect(area(b));
        return !shared.isEmpty();
    }
}
