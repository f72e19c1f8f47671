/*
 * Models an airspace zone, mapped to XML through annotations and stored under the "zone" database
 * node. Its dates are Date fields excluded from database mapping and exposed instead as epoch
 * seconds through get/set pairs. Attached messages drive hasWarning and hasInfo, and the time
 * checks compare from and till with the current clock. Equality and hash use id together with
 * status.
 */
package com.prinoro.kaidu.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
@IgnoreExtraProperties
public class Zone {
    public static String DB_NODE_NAME = "zone";
    public static String DB_PATH = "/" + DB_NODE_NAME + "/";

    @Element(name = "type")
    public ZoneType type;

    @Element(required = false)
    public String id;

    @Element(name = "userId", required = false)
    public String userId;

    @Element(name = "dateTimeCreated")
    @Exclude
    public Date created;
    @Element(name = "dateTimeFrom")
    @Exclude
    public Date from;
    @Element(name = "dateTimeTo")
    @Exclude
    public Date till;

    @Element(name = "status")
    public ZoneStatus status;

    @Element(name = "name", required = false)
    public String name;

    @Element(name = "desc", required = false)
    public String desc;

    @Element(name = "feature")
    public ZoneFeature feature;

    /**
     * Not an XML element; it is filled through addMessage or the copy constructor.
     */
    public ArrayList<ZoneMessage> messages = new ArrayList<>();

    public void addMessage(ZoneMessage message) {
        messages.add(message);
    }

    /**
     * Defaults are a drone zone, created now, with status ACTIVATED. from and till stay null until
     * set.
     */
    public Zone() {
        type = ZoneType.DRONE_ZONE;
        created = new Date();
        status = ZoneStatus.ACTIVATED;
    }

    /**
     * Used by Flight's copy constructor. Dates, feature and messages are the same objects after
     * the copy, so changes made through one zone show in the other.
     */
    Zone(Zone zone) {
        this.id = zone.id;
        this.userId = zone.userId;
        this.type = zone.type;
        this.created = zone.created;
        this.from = zone.from;
        this.till = zone.till;
        this.status = zone.status;
        this.name = zone.name;
        this.desc = zone.desc;
        this.feature = zone.feature;
        this.messages = zone.messages;
    }

    public enum ZoneType {
        DRONE_ZONE,
        NO_DRONE_ZONE,
        FUA
    }

    public enum ZoneStatus {
        FINISHED,
        PREPARED,
        PUBLISHED,
        ACTIVATED,
        ERASED
    }

    /**
     * Seconds-based accessors: setFrom(1500000000) stores 1500000000000 ms, and the getters divide
     * by 1000 and drop the milliseconds. Each getter needs its Date to be set.
     */
    public void setCreated(long date) {
        created = new Date(date * 1000);
    }
    public long getCreated() {
        return created.getTime() / 1000;
    }

    public void setFrom(long date) {
        from = new Date(date * 1000);
    }
    public long getFrom() {
        return from.getTime() / 1000;
    }

    public void setTill(long date) {
        till = new Date(date * 1000);
    }
    public long getTill() {
        return till.getTime() / 1000;
    }

    @Exclude
    private boolean hasMessageWithStatus(ZoneMessage.MessageType messageType) {
        boolean result = false;
        // Stops at the first message of the requested type; an empty list gives false.
        for(ZoneMessage message : messages)
            if(message.type == messageType) {
                result = true;
                break;
            }
        return result;
    }

    @Exclude
    public boolean hasWarning() {
        return hasMessageWithStatus(ZoneMessage.MessageType.WARNING);
    }

    @Exclude
    public boolean hasInfo() {
        return hasMessageWithStatus(ZoneMessage.MessageType.INFO);
    }

    @Exclude
    public boolean isActive() {
        // PREPARED, PUBLISHED and ACTIVATED count as active.
        return   status != ZoneStatus.FINISHED &&
                 status != ZoneStatus.ERASED;
    }

    @Exclude
    public boolean isPast() {
        // Needs till to be set.
        return till.compareTo(new Date()) < 0;
    }

    @Exclude
    public boolean isFuture() {
        // A zone whose from is at or before now and whose till is at or after now is neither past
        // nor future.
        return from.compareTo(new Date()) > 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Two zones with the same id but a different status are unequal. hashCode combines the
        // same two fields, so it agrees with equals.
        return (obj instanceof Zone)
                ? id.equals(((Zone)obj).id) && status.equals(((Zone)obj).status)
                : false;
    }

    @Override
    public int hashCode() {
        return id.hashCode() + status.hashCode();
    }
};
