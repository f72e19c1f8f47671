/*
 * Reads the change-password result: an error flag, an optional message and a list of error codes,
 * which the helper methods test for specific values.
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
public class UpdatePasswordResponseEnvelope {
    // Starts at 1, so an envelope that was never filled reports failure.
    @Element(name = "IsError")
    @Path("SOAP-ENV:Body/ns1:IBAFUserChangePwdResponse/ns1:IBAFUserChangePwdResult")
    @Namespace(reference = "http://mobiltech.sk/")
    public int isError = 1;
    @Element(name = "ErrorMsg", required = false)
    @Path("SOAP-ENV:Body/ns1:IBAFUserChangePwdResponse/ns1:IBAFUserChangePwdResult")
    @Namespace(reference = "http://mobiltech.sk/")
    public String errorMsg;
    // Starts empty, so the contains checks below work when no ErrorCode element is present.
    @ElementList(entry = "ErrorCode", type = Integer.class, inline = true, required = false)
    @Path("SOAP-ENV:Body/ns1:IBAFUserChangePwdResponse/ns1:IBAFUserChangePwdResult")
    @Namespace(reference = "http://mobiltech.sk/")
    public List<Integer> errorCodes = new ArrayList<>();

    public boolean isSuccessful() {
        return isError != 1;
    }

    // True when error code 0 is in the list; contains boxes 0 to an Integer and compares by value.
    public boolean isInvalidOldPassword() {
        return errorCodes.contains(0);
    }

    // True when error code 14 is in the list.
    public boolean isInvalidNewPassword() {
        return errorCodes.contains(14);
    }
}
