/*
 * Adds the session id to the shared profile fields for the profile-update call.
 */
package com.prinoro.kaidu.network;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class UpdateUserRequest extends BaseUserRequest {
    @Element(name = "UserSession")
    @Namespace(reference = "http://mobiltech.sk/")
    public String sessionId;

    UpdateUserRequest() {
    }

    UpdateUserRequest(AuthUser user) {
        super(user);
        this.sessionId = user.sessionId;
    }
}
