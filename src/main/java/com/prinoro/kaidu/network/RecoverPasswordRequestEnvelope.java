/*
 * Builds the SOAP request for the lost-password call, placing the given email as UserEmail inside
 * an IBAFGetLostPwdRequest element in the body.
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
public class RecoverPasswordRequestEnvelope {
    @Element(name = "UserEmail")
    @Path("SOAP-ENV:Body/ns1:IBAFGetLostPwdRequest")
    @Namespace(reference = "http://mobiltech.sk/")
    private String email;

    // Used by the framework; the email stays null until it is set.
    RecoverPasswordRequestEnvelope() {
    }

    RecoverPasswordRequestEnvelope(String email) {
        this.email = email;
    }
}
