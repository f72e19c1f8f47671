package com.prinoro.kaidu.network;

import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.ZoneMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

/**
 * Reads a SOAP getZones or getAllZones response: the zones, as flights, and the zone messages.
 * The two methods answer under their own response elements, so each has its own pair of lists;
 * only the pair of the method asked is filled.
 */
@Root(name = "Envelope", strict = false)
@NamespaceList({
    @Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xsi"),
    @Namespace(reference = "http://www.w3.org/2001/XMLSchema", prefix = "xsd"),
    @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap"),
    @Namespace(reference = "http://mobiltech.sk/")
})
public class ZonesMessagesSOAPEnvelope {
    @ElementList(entry = "userZone", type = Flight.class, inline = true, required = false)
    @Path(value = "Body/getZonesResponse/GetZonesResponse")
    @Namespace(prefix = "soap")
    private List<Flight> myZones;

    @ElementList(entry = "zoneMessage", type = ZoneMessage.class, inline = true, required = false)
    @Path(value = "Body/getZonesResponse/GetZonesResponse")
    @Namespace(prefix = "soap")
    private List<ZoneMessage> myMessages;

    @ElementList(entry = "userZone", type = Flight.class, inline = true, required = false)
    @Path(value = "Body/getAllZonesResponse/GetAllZonesResponse")
    @Namespace(prefix = "soap")
    private List<Flight> allZones;

    @ElementList(entry = "zoneMessage", type = ZoneMessage.class, inline = true, required = false)
    @Path(value = "Body/getAllZonesResponse/GetAllZonesResponse")
    @Namespace(prefix = "soap")
    private List<ZoneMessage> allMessages;

    private HashMap<String, Flight> flightMap = new HashMap<>();

    // Indexes the flights by id, then attaches each message to the flight with the matching id.
    // Messages for unknown flights are dropped.
    @Commit
    public void commit() {
        List<Flight> flights = new ArrayList<>();
        List<ZoneMessage> messages = new ArrayList<>();
        if (myZones != null) {
            flights.addAll(myZones);
        }
        if (allZones != null) {
            flights.addAll(allZones);
        }
        if (myMessages != null) {
            messages.addAll(myMessages);
        }
        if (allMessages != null) {
            messages.addAll(allMessages);
        }
        for (Flight flight : flights) {
            flightMap.put(flight.id, flight);
        }
        for (ZoneMessage message : messages) {
            Flight flight = flightMap.get(message.zoneId);
            if (flight != null) {
                flight.addMessage(message);
            }
        }
    }

    // Returns the live map, not a copy.
    public Map<String, Flight> getFlights() {
        return flightMap;
    }
}
