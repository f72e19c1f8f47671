/*
 * Simple XML binding for a key/value pair with a required Key and optional Value; unknown elements
 * are ignored and both constructors are package-private.
 */
package com.prinoro.kaidu.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ZoneParamType {

    @Element(name = "Key")
    public String key;

    @Element(name = "Value", required = false)
    public String value;

    ZoneParamType() {
    }

    ZoneParamType(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
