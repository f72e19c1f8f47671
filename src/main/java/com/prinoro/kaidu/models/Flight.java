/*
 * Models a zone request that adds a user description and a list of key/value params, and is
 * serialized as CreateZoneRequest XML. The drone id lives both in a private field and as a
 * "droneId" param: setDroneId writes both, and getDroneId falls back to the param list and caches
 * what it finds. getStatusStringRes picks a status label from the inherited message checks, status
 * and start time.
 */
package com.prinoro.kaidu.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.prinoro.kaidu.R;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@NamespaceList({
        @Namespace
})
@Root(name = "CreateZoneRequest", strict = false)
@IgnoreExtraProperties
public class Flight extends Zone {
    public static String DB_NODE_NAME = "flight";
    public static String DB_PATH = "/" + DB_NODE_NAME + "/";

    public static String DRONE_ID_PARAM = "droneId";

    @Element(name = "userDesc", required = false)
    public String userDesc;

    @ElementList(entry = "param", inline = true, required=false)
    public List<ZoneParamType> params = new ArrayList<>();

    private String droneId;

    public Flight() {
    }

    public Flight(Flight flight)
    {
        // Copies the zone fields through the parent, then points at the same params list object,
        // so adding a param to the copy also changes the original.
        super(flight);
        this.userDesc = flight.userDesc;
        this.params = flight.params;
    }

    public String getDroneId() {
        // A null result is not cached, so each call searches the params again until a value is
        // found.
        if(droneId == null)
            droneId = getParam(DRONE_ID_PARAM);
        return droneId;
    }

    public void setParam(String key, String val) {
        // Appends without removing an earlier entry with the same key. getParam returns the first
        // match, so a later value for an existing key is not returned by it.
        ZoneParamType param = new ZoneParamType(key, val);
        params.add(param);
    }

    public void setDroneId(String droneId) {
        this.droneId = droneId;
        setParam(DRONE_ID_PARAM, droneId);
    }

    public String getParam(String key) {
        String ret = null;
        for(ZoneParamType param : params) {
            // equals is called on each stored key, so no stored param may have a null key.
            if(param.key.equals(key)) {
                ret = param.value;
                break;
            }
        }
        return ret;
    }

    @Exclude
    public int getStatusStringRes() {
        // A warning outranks everything and gives "rejected". Otherwise an info message gives
        // planned or approved "with warning", depending on whether the start is still ahead.
        // Otherwise ERASED gives "canceled", and the rest are planned or approved by the same
        // start-time check.
        return hasWarning()
                ? R.string._rejected
                : (hasInfo()
                    ? (isFuture()
                        ? R.string._planned_with_warning
                        : R.string._approved_with_warning)
                    : (status == ZoneStatus.ERASED
                        ? R.string._canceled
                        : (isFuture()
                            ? R.string._planned
                            : R.string._approved)));
    }

};
