package com.prinoro.kaidu.utils;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the outer ring of a WKT POLYGON((x y,x y,...)) written in spherical mercator metres, as
 * GeometryType writes it.
 */
public class WktConverter {

    /**
     * The ring's points in degrees, in the order written (a closed ring keeps its closing point).
     */
    public static ArrayList<LatLng> getPoints(String wkt) {
        ArrayList<LatLng> points = new ArrayList<>();
        for (double[] xy : readRing(wkt)) {
            points.add(new LatLng(SphericalMercator.y2lat(xy[1]), SphericalMercator.x2lon(xy[0])));
        }
        return points;
    }

    /**
     * The ring as a GeoJSON Polygon geometry in degrees:
     * {"type":"Polygon","coordinates":[[[lng,lat],...]]}.
     */
    public static JSONObject getPolygon(String wkt) throws JSONException {
        JSONArray ring = new JSONArray();
        for (double[] xy : readRing(wkt)) {
            JSONArray position = new JSONArray();
            position.put(SphericalMercator.x2lon(xy[0]));
            position.put(SphericalMercator.y2lat(xy[1]));
            ring.put(position);
        }
        JSONArray coordinates = new JSONArray();
        coordinates.put(ring);

        JSONObject polygon = new JSONObject();
        polygon.put("type", "Polygon");
        polygon.put("coordinates", coordinates);
        return polygon;
    }

    /**
     * The x y pairs of the first ring: the text after the opening brackets up to the first
     * closing one.
     */
    private static ArrayList<double[]> readRing(String wkt) {
        int start = wkt.indexOf('(');
        while (wkt.charAt(start) == '(') {
            start++;
        }
        String ring = wkt.substring(start, wkt.indexOf(')', start));

        ArrayList<double[]> pairs = new ArrayList<>();
        for (String pair : ring.split(",")) {
            String[] xy = pair.trim().split("\\s+");
            pairs.add(new double[]{Double.parseDouble(xy[0]), Double.parseDouble(xy[1])});
        }
        return pairs;
    }
}
