/*
 * Simple XML binding for a conflict: a required type element read as a ConflictType constant and
 * an optional geometry, with unknown elements ignored.
 */
package com.prinoro.kaidu.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ZoneMessageConflictType {

    public enum ConflictType {
        DRONE_ZONE,
        SDO,
        NO_DRONE_ZONE
    }

    @Element(name = "type")
    public ConflictType type;

    @Element(name = "geometry", required = false)
    public GeometryType geometry;
}
