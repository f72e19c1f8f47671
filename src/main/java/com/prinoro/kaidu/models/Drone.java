/*
 * Describes a drone record stored under the "drone" database node. The creation time is kept as a
 * Date that is excluded from mapping, and it is read and written as whole seconds through
 * getCreated and setCreated. Icon names resolve to drawable resources by suffix.
 */
package com.prinoro.kaidu.models;

import android.content.Context;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Date;

@IgnoreExtraProperties
public class Drone {
    public static String DB_NODE_NAME = "drone";
    public static String DB_PATH = "/" + DB_NODE_NAME + "/";

    private static final String DEFAULT_ICON_NAME = "ic_drone";

    public String
            id,
            icon,
            registrationNumber,
            modelNumber;
    public boolean deleted = false;
    public String product = "Generic Drone", manufacturer = "Unknown manufacturer";
    @Exclude
    public Date created = new Date();

    public Drone() {
    }

    /**
     * Takes seconds since the epoch and multiplies by 1000 to get the milliseconds Date expects;
     * for example, 1500000000 becomes 1500000000000.
     */
    public void setCreated(long date) {
        created = new Date(date * 1000);
    }
    public long getCreated() {
        // Integer division drops any sub-second milliseconds, so a round trip through set and get
        // loses them.
        return created.getTime() / 1000;
    }


    public int getIconId(Context context) {
        // icon is appended as a suffix: icon "2" resolves to drawable "ic_drone2", and null gives
        // "ic_drone". getIdentifier returns 0 when no drawable has that name.
        String iconName = DEFAULT_ICON_NAME;
        if(icon != null)
            iconName += icon;
        return context.getResources().getIdentifier(iconName,"drawable", context.getPackageName());
    }

    /**
     * Drones are equal by id alone (two drones without an id are equal). The other fields are
     * ignored.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Drone) ? (id == null ? ((Drone)obj).id == null : id.equals(((Drone)obj).id)) : false;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
