/*
 * Reads the lost-password result from the SOAP response: an error flag and an optional message
 * under IBAFGetLostPwdResult.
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
public class RecoverPasswordResponseEnvelope {
    // Starts at 1, so an envelope the framework has not filled reports failure.
    @Element(name = "IsError")
    @Path("SOAP-ENV:Body/ns1:IBAFGetLostPwdResponse/ns1:IBAFGetLostPwdResult")
    @Namespace(reference = "http://mobiltech.sk/")
    public int isError = 1;
    @Element(name = "ErrorMsg", required = false)
    @Path("SOAP-ENV:Body/ns1:IBAFGetLostPwdResponse/ns1:IBAFGetLostPwdResult")
    @Namespace(reference = "http://mobiltech.sk/")
    public String errorMsg;

    // Any flag value other than 1 means success.
    public boolean isSuccessful() {
        return isError != 1;
    }
}
