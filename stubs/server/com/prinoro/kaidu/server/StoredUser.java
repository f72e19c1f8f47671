/*
 * Stand-in for the vendor's web service (test host only): a registered user as the service keeps
 * it.
 */
package com.prinoro.kaidu.server;

import java.util.ArrayList;
import java.util.List;

/**
 * A user account. Tests read it through WebServiceStandIn.getUser; the service changes it only
 * while holding the service's lock.
 */
public class StoredUser {
    public static final int TYPE_DRONE = 1;
    public static final int TYPE_PILOT = 2;

    public final String id;
    public final String email;
    public String loginName;
    public String password;
    public String firstName = "";
    public String lastName = "";
    public String phone;
    public String companyName;
    public String city = "";
    public String street = "";
    public String zip = "";
    public String countryCode = "";
    public boolean newsletter;
    public int pilotAttributes = 4;
    public int type = TYPE_DRONE;
    public List<String> droneIds = new ArrayList<>();
    /**
     * The password of the user's Firebase account, handed out with every login.
     */
    public final String dbPassword;

    StoredUser(String id, String email, String password, String dbPassword) {
        this.id = id;
        this.email = email;
        this.loginName = email;
        this.password = password;
        this.dbPassword = dbPassword;
    }

    String typeCode() {
        return type == TYPE_PILOT ? "PILOT" : "DRONE";
    }

    String typeDescription() {
        return type == TYPE_PILOT ? "Pilot" : "Drone operator";
    }
}
