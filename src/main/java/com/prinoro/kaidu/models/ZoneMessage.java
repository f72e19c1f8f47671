/*
 * Models a message attached to a zone, either INFO or WARNING, with text, ids, a creation date and
 * an optional conflict. The conflict's geometry can be turned into map points. The creation Date
 * is excluded from database mapping and exposed instead as epoch seconds through getCreated and
 * setCreated.
 */
package com.prinoro.kaidu.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.Exclude;
import com.prinoro.kaidu.utils.WktConverter;

import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ZoneMessage {
    @Element(name = "type")
    public MessageType type;

    @Element(name = "text")
    public String text;

    @Element(name = "id", required = false)
    public String id;

    @Element(name = "zoneId", required = false)
    @Exclude
    public String zoneId;

    @Element(name = "date")
    @Exclude
    public Date created;

    @Element(name = "conflict", required = false)
    public ZoneMessageConflictType conflict;

    @Element(name = "originator", required = false)
    public String originator;

    public void setCreated(long date) {
        // For example, 1500000000 seconds becomes 1500000000000 ms; getCreated divides back and
        // drops the milliseconds.
        created = new Date(date * 1000);
    }
    public long getCreated() {
        return created.getTime() / 1000;
    }

    @Exclude
    public boolean isWarning() {
        return type == MessageType.WARNING;
    }

    @Exclude
    public boolean isInfo() {
        return type == MessageType.INFO;
    }

    @Exclude
    public LatLng[] getPoints() {

        // Always returns an array, never null. It is empty unless conflict, its geometry and the
        // WKT are all present, and also empty when the converter returns null.
        LatLng points[] = new LatLng[0];
        if( conflict != null &&
                conflict.geometry != null &&
                conflict.geometry.wkt != null) {

            ArrayList<LatLng> confPoints = WktConverter.getPoints(conflict.geometry.wkt);
            points = confPoints != null ? confPoints.toArray(new LatLng[0]) : new LatLng[0];
        }

        return points;
    }

    public enum MessageType {
        INFO,
        WARNING
    }
}
