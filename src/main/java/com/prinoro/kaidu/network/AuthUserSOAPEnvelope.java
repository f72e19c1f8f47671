package com.prinoro.kaidu.network;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Reads a SOAP loginExt response: the result code, whether the credentials were accepted and,
 * when they were, the user record.
 */
@Root(name = "Envelope", strict = false)
@NamespaceList({
    @Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xsi"),
    @Namespace(reference = "http://www.w3.org/2001/XMLSchema", prefix = "xsd"),
    @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap"),
    @Namespace(reference = "http://mobiltech.sk/")
})
public class AuthUserSOAPEnvelope {
    @Element(name = "code")
    @Path(value = "Body/loginExtResponse/LoginExtResponse")
    @Namespace(prefix = "soap")
    private int code;

    @Element(name = "loginOK", required = false)
    @Path(value = "Body/loginExtResponse/LoginExtResponse")
    @Namespace(prefix = "soap")
    private boolean loginOK;

    @Element(name = "user", required = false)
    @Path(value = "Body/loginExtResponse/LoginExtResponse")
    @Namespace(prefix = "soap")
    private AuthUser user;

    // Only code 1 counts as success.
    public boolean isSuccessful() {
        return code == 1;
    }

    // False when the credentials were refused, even with code 1.
    public boolean isLoginOK() {
        return loginOK;
    }

    // Null when the login was refused.
    public AuthUser getUser() {
        return user;
    }
}
