/*
 * Holds a license version number, starting at 0, and a map of URLs keyed by string, which is empty
 * at creation.
 */
package com.prinoro.kaidu.models;

import java.util.HashMap;

public class CurrentLicense {
    public int version;
    public HashMap<String, String> url;

    public CurrentLicense() {
        this.version = 0;
        this.url = new HashMap<>();;
    }
}
