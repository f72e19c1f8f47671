/*
 * Models a public user profile that is mapped from XML and stored under "public-user" in the
 * database. getMap turns the object into a map from field name to value by reflection. It walks
 * declared fields across the class hierarchy and keeps those that are public, non-static and not
 * marked WriteExclude or Exclude. The public variant further keeps only fields marked
 * PublicAccess.
 */
package com.prinoro.kaidu.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.prinoro.kaidu.models.annotations.PublicAccess;
import com.prinoro.kaidu.models.annotations.WriteExclude;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
@IgnoreExtraProperties
public class User {
    public static String DB_NODE_NAME = "public-user";
    public static String DB_PATH = "/" + DB_NODE_NAME + "/";

    /**
     * These values are compared with the numeric type field; new users start as TYPE_DRONE.
     */
    public static int
            TYPE_PILOT = 2,
            TYPE_DRONE = 1;

    @PublicAccess
    @Element(name = "UserId")
    public String
            id;

    @Element(name = "UserTypeCode")
    public String
            typeCode;

    @Element(name = "UserTypeDesc")
    public String
            userTypeDesc;

    @PublicAccess
    @Element(name = "LoginName")
    public String
            loginName;

    @PublicAccess
    @Element(name = "UserName", required = false)
    public String
            firstName;

    @PublicAccess
    @Element(name = "UserSurname", required = false)
    public String
            lastName;

    @Element(name = "UserTypeId")
    public int
            type;


    /**
     * Starting names and login as empty strings means getMap emits "" for them instead of null.
     */
    public User() {
        this.loginName = "";
        this.type = TYPE_DRONE;
        this.firstName = "";
        this.lastName = "";
    }

    @Exclude
    public Map<String, Object> getMap() {
        return getMap(false);
    }

    @Exclude
    public Map<String, Object> getMap(boolean _public) {
        Map<String, Object> map = new HashMap<>();
        // getClass() gives the runtime class, so a subclass's public fields are included too. When
        // a name appears at two levels, the superclass value is put last and wins.
        for (Field field : getAllFields(new LinkedList<Field>(), this.getClass())) {
            // With _public true the map holds id, loginName, firstName and lastName; with false it
            // also holds typeCode, userTypeDesc and type.
            if (Modifier.isPublic(field.getModifiers()) && !Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(WriteExclude.class) && !field.isAnnotationPresent(Exclude.class) && (!_public || field.isAnnotationPresent(PublicAccess.class)))
                try {
                    // A field that cannot be read is left out of the map.
                    map.put(field.getName(), field.get(this));
                } catch (IllegalAccessException ignored) {
                }
        }
        return map;
    }

    public static List<Field> getAllFields(List<Field> fields, Class<?> type) {
        // Each call appends to the same list, and the recursion ends at Object, whose superclass
        // is null.
        fields.addAll(Arrays.asList(type.getDeclaredFields()));
        return type.getSuperclass() != null
                ? getAllFields(fields, type.getSuperclass())
                : fields;
    }
}
