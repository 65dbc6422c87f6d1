/*
 * Records one sample of a stroke as a segment from a previous location to the current one, plus a
 * force value, a version and a predictive flag. createPoint fills a new sample with force 1,
 * version 1 and predictive off, building both locations from plain coordinates. Drawing.addPoint
 * chains samples this way, passing the last point's location as the previous one. All five fields
 * go to JSON under their keys and through a Parcel in one fixed order.
 */
package com.elrinix.pco.models.annotations.projects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Point implements Parcelable
{

    @SerializedName("force")
    private double force;

    @SerializedName("version")
    private int version;

    /**
     * The Java name differs from the JSON key, so Gson reads and writes this field as previous.
     */
    @SerializedName("previous")
    private Location previousLocation;

    @SerializedName("location")
    private Location location;

    @SerializedName("isPredictive")
    private boolean isPredictive;

    public Point() {
        super();
    }

    private Point(Parcel in)
    {
        this();
        force = in.readDouble();
        version = in.readInt();
        // Both locations are nested Parcelables, and the class loader lets readParcelable rebuild
        // them as Location.
        previousLocation = in.readParcelable(Location.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
        isPredictive = in.readByte() == 1;
    }

    /**
     * Each call builds two new Location objects, so the previous and current locations are never
     * the same instance.
     */
    public static Point createPoint(double previousX, double previousY, double x, double y) {
        Point point = new Point();
        point.setForce(1);
        point.setVersion(1);
        point.setPreviousLocation(new Location(previousX, previousY));
        point.setLocation(new Location(x, y));
        point.setPredictive(false);
        return point;
    }

    public Location getLocation()
    {
        return location;
    }

    public void setForce(double force) {
        this.force = force;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setPredictive(boolean predictive) {
        isPredictive = predictive;
    }

    public void setPreviousLocation(Location previousLocation) {
        this.previousLocation = previousLocation;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString()
    {
        return "Point{" +
                "force=" + force +
                ", version=" + version +
                ", previousLocation=" + previousLocation +
                ", location=" + location +
                ", isPredictive=" + isPredictive +
                '}';
    }

    // PARCELABLE IMPLEMENTATION
    // -------------------------

    public static final Parcelable.Creator<Point> CREATOR
            = new Parcelable.Creator<Point>() {
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Same order as the Parcel constructor; the predictive flag is written as one byte, 1 for
        // true.
        dest.writeDouble(force);
        dest.writeInt(version);
        dest.writeParcelable(previousLocation, flags);
        dest.writeParcelable(location, flags);
        dest.writeByte((byte) (isPredictive ? 1 : 0));
    }
}
