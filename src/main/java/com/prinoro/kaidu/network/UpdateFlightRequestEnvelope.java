/*
 * Copies a Flight so that it serializes as an UpdateZoneRequest root element with the default
 * namespace, and so that Firebase ignores unknown properties when reading it.
 */
package com.prinoro.kaidu.network;

import com.google.firebase.database.IgnoreExtraProperties;
import com.prinoro.kaidu.models.Flight;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@IgnoreExtraProperties
@Root(name = "UpdateZoneRequest", strict = false)
@NamespaceList({
        @Namespace(),
})
public class UpdateFlightRequestEnvelope extends Flight {
    public UpdateFlightRequestEnvelope(Flight zone) {
        super(zone);
    }
}
