/*
 * Wraps a CreateUserRequest as the UserRegistrationRequest element inside the SOAP body, so the
 * Simple framework can write the registration call.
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
public class CreateUserRequestEnvelope {
    @Element(name = "UserRegistrationRequest")
    @Path("SOAP-ENV:Body")
    @Namespace(reference = "http://mobiltech.sk/")
    private CreateUserRequest user;

    // No-argument constructor for the framework; the user field stays null.
    CreateUserRequestEnvelope() {
    }

    CreateUserRequestEnvelope(CreateUserRequest user) {
        this.user = user;
    }
}
