/*
 * Holds the vertical range of a zone feature. From and To are required integer XML elements, each
 * with an optional unit string. The two-argument constructor sets only the values and leaves both
 * units null.
 */
package com.prinoro.kaidu.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ZoneFeatureHeight {
    @Element(name = "From")
    public int from;
    @Element(name = "FromUnit", required = false)
    public String fromUnit;

    @Element(name = "To")
    public int to;
    @Element(name = "ToUnit", required = false)
    public String toUnit;
    public ZoneFeatureHeight() {
    }
    public ZoneFeatureHeight(int from, int to) {
        this.from = from;
        this.to = to;
    }
};
