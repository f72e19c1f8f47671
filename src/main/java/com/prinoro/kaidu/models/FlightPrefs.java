/*
 * Carries the user's chosen flight settings between components as a Parcelable: height, radius,
 * flight time in minutes, an optional start time and a drone id. The start is normalized on read,
 * so a missing or past start becomes one second from now, and the end is derived from that start.
 * writeToParcel and the Parcel constructor handle the fields in the same order.
 */
package com.prinoro.kaidu.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

import java.util.Date;

public class FlightPrefs implements Parcelable {

    public int
            height = 150,
            radius = 500,
            flightTime = 30;

    @Exclude
    public Date from;
    public String droneId;

    public FlightPrefs() {
    }

    @Exclude
    public Date getTill() {
        // flightTime is in minutes; the default of 30 adds 30 * 60 * 1000 = 1,800,000 ms to the
        // start.
        return new Date(getFrom().getTime() + flightTime * 60 * 1000);
    }

    @Exclude
    public Date getFrom() {
        // Each call builds a fresh time, so repeated calls without a valid from return slightly
        // different values.
        return from != null && from.compareTo(new Date()) >= 0
                ? from
                : new Date(System.currentTimeMillis() + 1000);
    }

    @Exclude
    public boolean isFuture() {
        // A missing or past from yields now plus one second, which is not later than the threshold
        // computed just after it, so that case gives false.
        return getFrom().compareTo(new Date(System.currentTimeMillis() + 1000)) > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.height);
        dest.writeValue(this.radius);
        dest.writeValue(this.flightTime);
        dest.writeValue(this.from);
        dest.writeValue(this.droneId);
    }

    protected FlightPrefs(Parcel in) {
        // Reads must follow the exact order of writeToParcel. The ints were boxed by writeValue
        // and come back as Integer before unboxing.
        this.height = (int) in.readValue(null);
        this.radius = (int) in.readValue(null);
        this.flightTime = (int) in.readValue(null);
        this.from = (Date) in.readValue(null);
        this.droneId = (String) in.readValue(null);
    }

    public static final Parcelable.Creator<FlightPrefs> CREATOR = new Parcelable.Creator<FlightPrefs>() {
        @Override
        public FlightPrefs createFromParcel(Parcel source) {
            return new FlightPrefs(source);
        }

        @Override
        public FlightPrefs[] newArray(int size) {
            return new FlightPrefs[size];
        }
    };
}
