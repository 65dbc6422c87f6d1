/*
 * Holds one point as two doubles that Gson fills from the "x" and "y" keys and that moves between
 * Android components as a Parcelable. Both coordinates read 0.0 until set. The parcel carries x
 * first and then y, and the private Parcel constructor reads them back in that order.
 */
package com.elrinix.pco.models.annotations.projects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A position on a page, with x and y as fractions of the page's width and height.
 */
public class Location implements Parcelable
{

    @SerializedName("x")
    private double x;

    @SerializedName("y")
    private double y;

    public Location() {
        super();
    }

    /**
     * Runs the no-arg constructor first so any setup placed there also applies here, then stores
     * both coordinates as given, with no range check.
     */
    public Location(double x, double y) {
        this();
        this.x = x;
        this.y = y;
    }

    private Location(Parcel in)
    {
        this();
        x = in.readDouble();
        y = in.readDouble();
    }

    public double getX()
    {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY()
    {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    @Override
    public String toString()
    {
        return "Location{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }

    // PARCELABLE IMPLEMENTATION
    // -------------------------

    public static final Parcelable.Creator<Location> CREATOR
            = new Parcelable.Creator<Location>() {
        // Android calls this to rebuild a Location; it hands the parcel to the private
        // constructor.
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes x before y; swapping the order here or in Location(Parcel) would exchange the two
     * coordinates when the object is read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeDouble(x);
        dest.writeDouble(y);
    }
}
