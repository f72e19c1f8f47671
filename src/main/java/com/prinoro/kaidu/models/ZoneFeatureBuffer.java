/*
 * Holds the horizontal and vertical buffer distances of a zone feature, both required XML elements
 * mapped to ints.
 */
package com.prinoro.kaidu.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ZoneFeatureBuffer {
    @Element(name = "Horizontal")
    public int horizontal;
    @Element(name = "Vertical")
    public int vertical;
};
