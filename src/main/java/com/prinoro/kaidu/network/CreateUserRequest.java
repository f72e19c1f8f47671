/*
 * Extends the shared profile fields with the account type, login name, email and password needed
 * to register a new user, all copied from AuthUser.
 */
package com.prinoro.kaidu.network;

import com.google.firebase.database.Exclude;
import com.prinoro.kaidu.models.User;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CreateUserRequest extends BaseUserRequest {
    @Element(name = "UserType")
    @Namespace(reference = "http://mobiltech.sk/")
    public int type = User.TYPE_DRONE;
    @Element(name = "LoginName")
    @Namespace(reference = "http://mobiltech.sk/")
    public String loginName;
    @Element(name = "UserEmail")
    @Namespace(reference = "http://mobiltech.sk/")
    public String email;
    @Exclude
    @Element(name = "LoginPwd")
    @Namespace(reference = "http://mobiltech.sk/")
    public transient String password;

    CreateUserRequest() {
        super();
    }

    CreateUserRequest(AuthUser user) {
        super(user);
        this.type = user.type;
        this.loginName = user.loginName;
        this.email = user.email;
        this.password = user.password;
    }
}
