/*
 * Wraps an UpdateUserRequest as the IBAFUserChangeProfileRequest element inside the SOAP body for
 * the profile-update call.
 */
package com.prinoro.kaidu.network;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@NamespaceList({
    @Namespace(prefix = "ns1", reference = "http://mobiltech.sk/"),
})
@Namespace(prefix = "SOAP-ENV", reference = "http://schemas.xmlsoap.org/soap/envelope/")
@Root(name = "Envelope", strict = false)
public class UpdateUserRequestEnvelope {
    @Element(name = "IBAFUserChangeProfileRequest")
    @Path("SOAP-ENV:Body")
    @Namespace(reference = "http://mobiltech.sk/")
    private UpdateUserRequest user;

    // For the framework; the request stays null.
    UpdateUserRequestEnvelope() {
    }

    UpdateUserRequestEnvelope(UpdateUserRequest user) {
        this.user = user;
    }

}
