/*
 * Holds the profile fields shared by the create-user and update-user SOAP requests, each mapped by
 * the Simple XML framework to an element in the service namespace. The AuthUser constructor fills
 * every field from the signed-in user. The no-argument constructor leaves the field defaults in
 * place for the framework.
 */
package com.prinoro.kaidu.network;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class BaseUserRequest {
    @Element(name = "UserName")
    @Namespace(reference = "http://mobiltech.sk/")
    public String firstName = "";
    @Element(name = "UserSurname")
    @Namespace(reference = "http://mobiltech.sk/")
    public String lastName = "";
    /**
     * Defaults to "0" rather than an empty string, and the AuthUser constructor keeps that default
     * when the user has no phone.
     */
    @Element(name = "UserPhone")
    @Namespace(reference = "http://mobiltech.sk/")
    public String phone = "0";
    @Element(name = "City")
    @Namespace(reference = "http://mobiltech.sk/")
    public String city = "";
    @Element(name = "Street")
    @Namespace(reference = "http://mobiltech.sk/")
    public String street = "";
    @Element(name = "PostCode")
    @Namespace(reference = "http://mobiltech.sk/")
    public String zip = "";
    @Element(name = "CountryCode")
    @Namespace(reference = "http://mobiltech.sk/")
    public String countryCode = "";
    @Element(name = "Newsletter")
    @Namespace(reference = "http://mobiltech.sk/")
    public boolean newsletter = false;
    @Element(name = "PilotAttributes")
    @Namespace(reference = "http://mobiltech.sk/")
    public int pilotAttributes = 4;



    /**
     * Not required, unlike the fields above, so it may stay null.
     */
    @Element(name = "CompanyName", required = false)
    @Namespace(reference = "http://mobiltech.sk/")
    public String companyName;
    @ElementList(entry = "DroneId", inline = true, required = false)
    @Namespace(reference = "http://mobiltech.sk/")
    public ArrayList<String> droneIds;

    BaseUserRequest() {
    }

    BaseUserRequest(AuthUser user) {
        this.firstName = user.firstName;
        this.lastName = user.lastName;
        // Only phone is guarded against null, so a null in any other user field reaches the
        // request as null.
        if (user.phone != null) {
            this.phone = user.phone;
        }
        this.companyName = user.companyName;
        this.city = user.city;
        this.street = user.street;
        this.zip = user.zip;
        this.countryCode = user.countryCode;
        this.newsletter = user.newsletter;
        this.pilotAttributes = user.pilotAttributes;
        // Assigns the user's list itself rather than a new one, so later changes to either list
        // show in both.
        this.droneIds = user.droneIds;
    }

}
