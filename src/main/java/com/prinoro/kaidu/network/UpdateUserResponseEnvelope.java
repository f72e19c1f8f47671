/*
 * Reads the profile-update result: an error flag, an optional message and any error codes under
 * IBAFUserChangeProfileResult.
 */
package com.prinoro.kaidu.network;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@NamespaceList({
    @Namespace(prefix = "ns1", reference = "http://mobiltech.sk/"),
})
@Namespace(prefix = "SOAP-ENV", reference = "http://schemas.xmlsoap.org/soap/envelope/")
@Root(name = "Envelope", strict = false)
public class UpdateUserResponseEnvelope {
    // Unset, this is 0, unlike the password envelopes that start at 1, so an envelope here that
    // was never filled reports success.
    @Element(name = "IsError")
    @Path("SOAP-ENV:Body/ns1:IBAFUserChangeProfileResponse/ns1:IBAFUserChangeProfileResult")
    @Namespace(reference = "http://mobiltech.sk/")
    public int isError;
    @Element(name = "ErrorMsg", required = false)
    @Path("SOAP-ENV:Body/ns1:IBAFUserChangeProfileResponse/ns1:IBAFUserChangeProfileResult")
    @Namespace(reference = "http://mobiltech.sk/")
    public String errorMsg;
    @ElementList(entry = "ErrorCode", type = Integer.class, inline = true, required = false)
    @Path("SOAP-ENV:Body/ns1:IBAFUserChangeProfileResponse/ns1:IBAFUserChangeProfileResult")
    @Namespace(reference = "http://mobiltech.sk/")
    public List<Integer> errorCodes = new ArrayList<>();

    // Any value other than 1 counts as success.
    public boolean isSuccessful() {
        return isError != 1;
    }
}
