/*
 * Stand-in for the vendor's web service (test host only): a message the conflict check attached
 * to a zone.
 */
package com.prinoro.kaidu.server;

import java.util.Date;

/**
 * One zone message: INFO or WARNING, with the type and geometry of the zone it is about.
 */
public class StoredZoneMessage {
    public final String id;
    public final String type;
    public final String text;
    public final Date date;
    /**
     * The zone the message belongs to; null for the messages of a refused request.
     */
    public final String zoneId;
    public final String conflictType;
    public final String conflictWkt;
    public final String originator;

    StoredZoneMessage(String id, String type, String text, Date date, String zoneId, String conflictType, String conflictWkt, String originator) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.date = date;
        this.zoneId = zoneId;
        this.conflictType = conflictType;
        this.conflictWkt = conflictWkt;
        this.originator = originator;
    }

    void write(StringBuilder out) {
        out.append("<zoneMessage>\n");
        Xml.element(out, "type", type);
        Xml.element(out, "text", text);
        Xml.element(out, "id", id);
        Xml.element(out, "zoneId", zoneId);
        Xml.element(out, "date", Xml.formatDate(date));
        if (conflictType != null) {
            out.append("<conflict>\n");
            Xml.element(out, "type", conflictType);
            if (conflictWkt != null) {
                out.append("<geometry>\n");
                Xml.element(out, "Wkt", conflictWkt);
                out.append("</geometry>\n");
            }
            out.append("</conflict>\n");
        }
        Xml.element(out, "originator", originator);
        out.append("</zoneMessage>\n");
    }
}
