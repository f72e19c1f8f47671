/*
 * Maps the SOAP response of the zone-creation call: a result code, a message text, and the
 * returned zones and zone messages. After parsing, the Simple framework calls validate, which
 * rejects duplicate zone ids. It then calls commit, which indexes the zones by id and attaches
 * each message to the zone it names. Callers read the result through getZones, which holds entries
 * only once commit has run, and through isSuccessful, getZoneId and hasInfo.
 */
package com.prinoro.kaidu.network;

import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.models.ZoneMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Validate;

@Root(name = "Envelope", strict = false)
@NamespaceList({
    @Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xsi"),
    @Namespace(reference = "http://www.w3.org/2001/XMLSchema", prefix = "xsd"),
    @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap"),
    @Namespace(reference = "http://mobiltech.sk/")
})
public class CreateFlightResponseEnvelope {
    @Element(name = "code")
    @Path(value = "Body/createZoneResponse/CreateZoneResponse")
    @Namespace(prefix = "soap")
    private int code;

    // Bound to the element named message, yet read through getZoneId.
    @Element(name = "message", required = false)
    @Path(value = "Body/createZoneResponse/CreateZoneResponse")
    @Namespace(prefix = "soap")
    private String zoneId;
    @ElementList(entry = "userZone", type = Zone.class, inline = true, required = false)
    @Path(value = "Body/createZoneResponse/CreateZoneResponse")
    @Namespace(prefix = "soap")
    private List<Zone> zones;

    // Starts as an empty list, so commit and hasMessageWithStatus can loop over it even before
    // parsing.
    @ElementList(entry = "zoneMessage", type = ZoneMessage.class, inline = true, required = false)
    @Path(value = "Body/createZoneResponse/CreateZoneResponse")
    @Namespace(prefix = "soap")
    private ArrayList<ZoneMessage> messages  = new ArrayList<>();

    // Filled only by commit, and stays empty when the response carries no zones.
    private HashMap<String, Zone> zoneMap = new HashMap<>();

    @Validate
    public void validate() throws PersistenceException {
        if (zones != null) {
            // Seen ids are kept in a list, so zone ids a, b, a fail on the third zone with key a.
            List<String> keys = new ArrayList<>();
            for (Zone zone : zones) {
                String key = zone.id;
                if (keys.contains(key)) {
                    throw new PersistenceException("Duplicate key %s", key);
                }
                keys.add(key);
            }
        }
    }

    @Commit
    public void commit() {
        if (zones != null) {
            for (Zone zone : zones) {
                zoneMap.put(zone.id, zone);
            }

            // Messages are attached only when zones exist, and a message whose zoneId matches no
            // zone is skipped but stays in getMessages.
            for (ZoneMessage message : messages) {
                Zone zone = zoneMap.get(message.zoneId);
                if (zone != null) {
                    zone.addMessage(message);
                    zoneMap.put(zone.id, zone);
                }
            }
        }
    }

    // Returns the live map, so a caller that changes it changes this envelope's state.
    public HashMap<String, Zone> getZones() {
        return zoneMap;
    }

    public ArrayList<ZoneMessage> getMessages() {
        return this.messages;
    }


    // Only a code of exactly 1 counts as success.
    public boolean isSuccessful() {
        return code == 1;
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean hasInfo() {
        return hasMessageWithStatus(ZoneMessage.MessageType.INFO);
    }

    private boolean hasMessageWithStatus(ZoneMessage.MessageType type) {
        for (ZoneMessage message : messages) {
            if (message.type == type) {
                return true;
            }
        }
        return false;
    }

}
