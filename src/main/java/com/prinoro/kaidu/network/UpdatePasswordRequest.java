/*
 * Holds the session id and the old and new passwords for the change-password call. The AuthUser
 * constructor takes only the session id from the user, and the passwords come from the caller.
 */
package com.prinoro.kaidu.network;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class UpdatePasswordRequest {
    @Element(name = "UserSession")
    @Namespace(reference = "http://mobiltech.sk/")
    public String sessionId;
    @Element(name = "OldLoginPwd")
    @Namespace(reference = "http://mobiltech.sk/")
    public String oldPassword;
    @Element(name = "NewLoginPwd")
    @Namespace(reference = "http://mobiltech.sk/")
    public String newPassword;

    UpdatePasswordRequest() {
    }

    UpdatePasswordRequest(AuthUser user, String oldPassword, String newPassword) {
        this.sessionId = user.sessionId;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
