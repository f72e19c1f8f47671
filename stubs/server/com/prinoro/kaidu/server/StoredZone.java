/*
 * Stand-in for the vendor's web service (test host only): a zone (a drone flight area, a no-drone
 * zone or an FUA airspace reservation) as the service keeps it.
 */
package com.prinoro.kaidu.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A stored zone. Its area is a circle (centre in degrees, radius in metres) or a polygon (WKT in
 * mercator metres); a circle also keeps the polygon the service or the app made of it.
 */
public class StoredZone {
    static final List<String> TYPES = Arrays.asList("DRONE_ZONE", "NO_DRONE_ZONE", "FUA");
    static final List<String> STATUSES = Arrays.asList("FINISHED", "PREPARED", "PUBLISHED", "ACTIVATED", "ERASED");

    public String id;
    public String userId;
    public String type;
    public String status;
    public Date created;
    public Date from;
    public Date till;
    public String name;
    public String desc;
    public String userDesc;
    public String featureType;
    public String wkt;
    public Double centerLat;
    public Double centerLon;
    public int radius;
    public Integer heightFrom;
    public Integer heightTo;
    /**
     * Key and value pairs, in the order sent (a key may come twice).
     */
    public List<String[]> params = new ArrayList<>();
    public List<StoredZoneMessage> messages = new ArrayList<>();

    StoredZone() {
    }

    /**
     * Reads a zone request (the app's flight, written as the root element). Type, start, end and
     * an area are required; a missing status means ACTIVATED.
     *
     * @throws IllegalArgumentException with the reason when the request is not a valid zone
     */
    static StoredZone fromRequest(Element request) {
        if (request == null) {
            throw new IllegalArgumentException("The request is not XML.");
        }
        StoredZone zone = new StoredZone();
        zone.id = Xml.text(request, "id");
        zone.type = Xml.text(request, "type");
        if (!TYPES.contains(zone.type)) {
            throw new IllegalArgumentException("Unknown zone type: " + zone.type);
        }
        zone.status = Xml.text(request, "status");
        if (zone.status == null) {
            zone.status = "ACTIVATED";
        } else if (!STATUSES.contains(zone.status)) {
            throw new IllegalArgumentException("Unknown zone status: " + zone.status);
        }
        zone.from = Xml.parseDate(Xml.text(request, "dateTimeFrom"));
        zone.till = Xml.parseDate(Xml.text(request, "dateTimeTo"));
        if (zone.from == null || zone.till == null) {
            throw new IllegalArgumentException("The start and the end of the zone are required.");
        }
        if (!zone.till.after(zone.from)) {
            throw new IllegalArgumentException("The zone must end after it starts.");
        }
        zone.name = Xml.text(request, "name");
        zone.desc = Xml.text(request, "desc");
        zone.userDesc = Xml.text(request, "userDesc");
        for (Element param : Xml.children(request, "param")) {
            zone.params.add(new String[]{Xml.text(param, "Key"), Xml.text(param, "Value")});
        }

        Element feature = Xml.child(request, "feature");
        if (feature == null) {
            throw new IllegalArgumentException("The zone has no area.");
        }
        zone.featureType = Xml.text(feature, "FeatureType");
        Element center = Xml.child(feature, "Center");
        String radius = Xml.text(feature, "Radius");
        try {
            if (center != null) {
                zone.centerLat = Double.valueOf(Xml.text(center, "Lat"));
                zone.centerLon = Double.valueOf(Xml.text(center, "Long"));
            }
            if (radius != null) {
                zone.radius = Integer.parseInt(radius);
            }
            Element height = Xml.child(feature, "Height");
            if (height != null) {
                zone.heightFrom = Integer.valueOf(Xml.text(height, "From"));
                zone.heightTo = Integer.valueOf(Xml.text(height, "To"));
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Malformed zone area: " + e.getMessage());
        }
        zone.wkt = Xml.text(Xml.child(feature, "Geometry"), "Wkt");
        if (zone.wkt != null && Geometry.parsePolygon(zone.wkt) == null) {
            throw new IllegalArgumentException("Malformed zone geometry.");
        }
        if (zone.isCircle()) {
            if (zone.wkt == null) {
                zone.wkt = Geometry.toWkt(Geometry.circle(zone.centerLat, zone.centerLon, zone.radius));
            }
        } else if (zone.wkt == null) {
            throw new IllegalArgumentException("The zone has no area.");
        }
        if (zone.featureType == null) {
            zone.featureType = zone.isCircle() ? "CIRCLE" : "POLYGON";
        }
        return zone;
    }

    private boolean isCircle() {
        return centerLat != null && centerLon != null && radius > 0
                && (featureType == null || "CIRCLE".equals(featureType));
    }

    /**
     * The zone's area as a polygon ring in mercator metres: the circle itself for a circle, else
     * the WKT polygon.
     */
    List<double[]> area() {
        return isCircle() ? Geometry.circle(centerLat, centerLon, radius) : Geometry.parsePolygon(wkt);
    }

    /**
     * Writes the zone in the form the app reads a zone (models.Zone / Flight) under the given
     * element name.
     */
    void write(StringBuilder out, String elementName) {
        out.append('<').append(elementName).append(">\n");
        Xml.element(out, "type", type);
        Xml.element(out, "id", id);
        Xml.element(out, "userId", userId);
        Xml.element(out, "dateTimeCreated", Xml.formatDate(created));
        Xml.element(out, "dateTimeFrom", Xml.formatDate(from));
        Xml.element(out, "dateTimeTo", Xml.formatDate(till));
        Xml.element(out, "status", status);
        Xml.element(out, "name", name);
        Xml.element(out, "desc", desc);
        out.append("<feature>\n");
        Xml.element(out, "FeatureType", featureType);
        if (centerLat != null && centerLon != null) {
            out.append("<Center>\n");
            Xml.element(out, "Lat", centerLat);
            Xml.element(out, "Long", centerLon);
            out.append("</Center>\n");
        }
        if (heightFrom != null && heightTo != null) {
            out.append("<Height>\n");
            Xml.element(out, "From", heightFrom);
            Xml.element(out, "To", heightTo);
            out.append("</Height>\n");
        }
        if (radius > 0) {
            Xml.element(out, "Radius", radius);
        }
        out.append("<Geometry>\n");
        Xml.element(out, "Wkt", wkt);
        out.append("</Geometry>\n");
        out.append("</feature>\n");
        Xml.element(out, "userDesc", userDesc);
        for (String[] param : params) {
            out.append("<param>\n");
            Xml.element(out, "Key", param[0]);
            Xml.element(out, "Value", param[1]);
            out.append("</param>\n");
        }
        out.append("</").append(elementName).append(">\n");
    }
}
