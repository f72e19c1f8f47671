/*
 * Wraps an UpdatePasswordRequest as the IBAFUserChangePwdRequest element inside the SOAP body for
 * the change-password call.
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
public class UpdatePasswordRequestEnvelope {
    @Element(name = "IBAFUserChangePwdRequest")
    @Path("SOAP-ENV:Body")
    @Namespace(reference = "http://mobiltech.sk/")
    private UpdatePasswordRequest user;

    // For the framework; the request stays null.
    UpdatePasswordRequestEnvelope() {
    }

    UpdatePasswordRequestEnvelope(UpdatePasswordRequest user) {
        this.user = user;
    }

}
