package com.prinoro.kaidu.utils;

import java.util.Locale;

/**
 * Distances on the earth's surface and coordinates written in degrees, minutes and seconds.
 */
public class Geo {
    /**
     * Mean earth radius in metres.
     */
    public static final double EARTH_RADIUS = 6371000;

    /**
     * Great-circle (haversine) distance in metres between two points given in decimal degrees.
     */
    public static double distanceFrom(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS * c;
    }

    /**
     * Decimal degrees as degrees, minutes and seconds to a tenth, e.g. 48.14861 gives
     * 48°8'55.0". A negative value keeps its sign on the degrees; no hemisphere letter is added.
     */
    public static String decimalToDMS(double coordinate) {
        // Rounded once to tenths of a second, so 59.96" carries over as 1' rather than 60.0".
        long tenths = Math.round(Math.abs(coordinate) * 36000);
        long degrees = tenths / 36000;
        long minutes = (tenths % 36000) / 600;
        double seconds = (tenths % 600) / 10.0;
        return String.format(Locale.US, "%s%d°%d'%.1f\"", coordinate < 0 && tenths > 0 ? "-" : "", degrees, minutes, seconds);
    }

    /**
     * A position as DMS with hemisphere letters, e.g. 48°8'55.0"N 17°6'22.5"E.
     */
    public static String getFormattedLocationInDegree(double latitude, double longitude) {
        return decimalToDMS(Math.abs(latitude)) + (latitude >= 0 ? "N" : "S")
                + " " + decimalToDMS(Math.abs(longitude)) + (longitude >= 0 ? "E" : "W");
    }
}
