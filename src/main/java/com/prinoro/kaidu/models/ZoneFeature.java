/*
 * Describes the shape of a zone: a feature type, a WKT geometry, a vertex list, and an optional
 * center, radius, height and buffer. setGeometry, which the XML reader uses, fills the vertex list
 * and a GeoJSON string from the WKT through WktConverter, so both are derived from the geometry.
 * getPoints rebuilds the vertex list lazily when it is empty but a WKT is present. getGeoJson
 * reparses the stored string on each call.
 */
package com.prinoro.kaidu.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.Exclude;
import com.prinoro.kaidu.utils.WktConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class ZoneFeature {
    public enum FeatureType {
        POINT,
        LINE,
        POLYGON,
        BOX,
        CIRCLE
    }

    @Element(name = "FeatureType")
    public FeatureType type;

    /**
     * Stored as Vertex objects so they map as plain lat/lon data, and exposed as LatLng through
     * getPoints.
     */
    public ArrayList<Vertex> points;

    @Exclude
    public void setPoints(List<LatLng> points) {
        // Replaces the whole list; an empty input leaves it empty.
        this.points.clear();
        for(LatLng point : points) {
            this.points.add(new Vertex(point.latitude, point.longitude));
        }
    }

    @Exclude
    public LatLng[] getPoints() {
        // Covers features built with the four-argument constructor, which sets geometry directly
        // without deriving points.
        if(points.isEmpty() && geometry != null && geometry.wkt != null) {
            setPoints(WktConverter.getPoints(geometry.wkt));
        }
        LatLng out[] = new LatLng[points.size()];
        int i = 0;
        for(Vertex point : points)
            out[i++] = point.toLatLng();
        return out;
    }

    @Element(name = "id", required = false)
    public String id;

    @Element(name = "Buffer", required = false)
    public ZoneFeatureBuffer buffer;

    @ElementList(entry = "Param", inline = true, required=false)
    public List<ZoneParamType> params;

    /**
     * XML reads and writes Geometry through this setter and getter pair rather than through the
     * field.
     */
    @Element(name = "Geometry")
    public void setGeometry(GeometryType geometry) {
        this.geometry = geometry;
        // A geometry with a null wkt leaves points and geoJson untouched; the geometry itself must
        // not be null here.
        if(geometry.wkt != null) {
            setPoints(WktConverter.getPoints(geometry.wkt));
            try {
                JSONObject geoJsonParsed = WktConverter.getPolygon(geometry.wkt);
                if(geoJsonParsed != null)
                    this.geoJson = geoJsonParsed.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Element(name = "Geometry")
    public GeometryType getGeometry() {
        return geometry;
    }

    public GeometryType geometry;

    @Exclude
    public JSONObject getGeoJson() {
        JSONObject out = null;
        try {
            // Builds a new JSONObject on each call, so edits to it do not change the stored
            // string. Returns null when nothing is stored or parsing fails.
            out = geoJson != null ? new JSONObject(geoJson) : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }
    public String geoJson;

    @Element(name = "Center", required = false)
    public ZoneFeatureCenter center;

    @Element(name = "Height", required = false)
    public ZoneFeatureHeight height;

    @Element(name = "Radius", required = false)
    public int radius;

    /**
     * Defaults to CIRCLE with an empty, non-null vertex list, which setPoints and getPoints rely
     * on.
     */
    public ZoneFeature() {
        type = FeatureType.CIRCLE;
        points = new ArrayList<>();
    }

    public ZoneFeature(GeometryType geometry, ZoneFeatureCenter center, int radius, ZoneFeatureHeight height) {
        this();
        this.geometry = geometry;
        this.center = center;
        this.radius = radius;
        this.height = height;
    }
};
