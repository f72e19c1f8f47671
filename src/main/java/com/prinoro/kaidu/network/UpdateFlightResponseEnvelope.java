/*
 * Simple XML fills the one int field from the code element under the soap Body path, and
 * isSuccessful compares it with 1.
 */
package com.prinoro.kaidu.network;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Reads a SOAP updateZone response: only its result code.
 */
@Root(name = "Envelope", strict = false)
@NamespaceList({
    @Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xsi"),
    @Namespace(reference = "http://www.w3.org/2001/XMLSchema", prefix = "xsd"),
    @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap"),
    @Namespace(reference = "http://mobiltech.sk/")
})
public class UpdateFlightResponseEnvelope {
    // Required, so a response without a code element fails to read, and SimpleXmlRequest turns
    // that into a ParseError instead of a false result.
    @Element(name = "code")
    @Path(value = "Body/updateZoneResponse/UpdateZoneResponse")
    @Namespace(prefix = "soap")
    private int code;

    // Only code 1 counts as success.
    public boolean isSuccessful() {
        return code == 1;
    }
}
