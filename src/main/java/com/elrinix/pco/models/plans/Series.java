/*
 * Holds one series record as plain fields, with getters, setters and a copyFrom that overwrites
 * every field from another instance. The id is stored here and is also passed up to BaseModel
 * through setId, both when copying and when rebuilding from a Parcel. Instances cross Android
 * component boundaries as Parcelables: writeToParcel writes eleven values in a fixed order, and
 * the private Parcel constructor, reached through CREATOR, reads them back in that same order. A
 * series takes no parent, so setParent does nothing.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * Overrides the int overload of setId along with getType, setType and setParent from BaseModel.
 */
public class Series extends BaseModel implements Parcelable {

    /**
     * Local copy of the id. Assign it only through setId, which passes the same value to the base
     * class and keeps the two equal.
     */
    private int id;
    private String type;
    private String artworkContentType;
    private String artworkFileName;
    /**
     * Parcelled as an int, the fifth value after the id and three strings.
     */
    private int artworkFileSize;
    private String artworkForDashboard;
    private String artworkForMobile;
    private String artworkForPlan;
    private String createdAt;
    private String title;
    private String updatedAt;

    public Series() {

    }

    /**
     * Overwrites all eleven fields of this instance with the other series' values, so both print
     * the same toString afterwards. The id goes through setId rather than a direct assignment so
     * the base class receives it too. A null argument throws NullPointerException on the first
     * getter call, before any field changes.
     */
    public void copyFrom(Series otherSeries) {
        setId(otherSeries.getId());
        this.type = otherSeries.getType();
        this.artworkContentType = otherSeries.getArtworkContentType();
        this.artworkFileName = otherSeries.getArtworkFileName();
        this.artworkFileSize = otherSeries.getArtworkFileSize();
        this.artworkForDashboard = otherSeries.getArtworkForDashboard();
        this.artworkForMobile = otherSeries.getArtworkForMobile();
        this.artworkForPlan = otherSeries.getArtworkForPlan();
        this.createdAt = otherSeries.getCreatedAt();
        this.title = otherSeries.getTitle();
        this.updatedAt = otherSeries.getUpdatedAt();
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only ints and strings and no file descriptors.
        return 0;
    }

    public String getArtworkContentType() {
        return artworkContentType;
    }

    public String getArtworkFileName() {
        return artworkFileName;
    }

    public int getArtworkFileSize() {
        return artworkFileSize;
    }

    public String getArtworkForDashboard() {
        return artworkForDashboard;
    }

    public String getArtworkForMobile() {
        return artworkForMobile;
    }

    public String getArtworkForPlan() {
        return artworkForPlan;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setArtworkContentType(String artworkContentType) {
        this.artworkContentType = artworkContentType;
    }

    public void setArtworkFileName(String artworkFileName) {
        this.artworkFileName = artworkFileName;
    }

    public void setArtworkFileSize(int artworkFileSize) {
        this.artworkFileSize = artworkFileSize;
    }

    public void setArtworkForDashboard(String artworkForDashboard) {
        this.artworkForDashboard = artworkForDashboard;
    }

    public void setArtworkForMobile(String artworkForMobile) {
        this.artworkForMobile = artworkForMobile;
    }

    public void setArtworkForPlan(String artworkForPlan) {
        this.artworkForPlan = artworkForPlan;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void setId(int id) {
        // The base class gets the id first, then the local field, so both hold the same value.
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
        // Series not connected with parent. N/A
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return "Series{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", artworkContentType='" + artworkContentType + '\'' +
                ", artworkFileName='" + artworkFileName + '\'' +
                ", artworkFileSize=" + artworkFileSize +
                ", artworkForDashboard='" + artworkForDashboard + '\'' +
                ", artworkForMobile='" + artworkForMobile + '\'' +
                ", artworkForPlan='" + artworkForPlan + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", title='" + title + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }

    /**
     * Android reads this static field to rebuild Series objects from a Parcel. newArray only
     * allocates an array of the given size filled with nulls.
     */
    public static final Creator<Series> CREATOR = new Creator<Series>() {
        public Series createFromParcel(Parcel in) {
            return new Series(in);
        }

        public Series[] newArray(int size) {
            return new Series[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: int id, three strings, int file size, then six strings.
        // The constructor below must read the same sequence, or every later value lands in the
        // wrong field.
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(artworkContentType);
        dest.writeString(artworkFileName);
        dest.writeInt(artworkFileSize);
        dest.writeString(artworkForDashboard);
        dest.writeString(artworkForMobile);
        dest.writeString(artworkForPlan);
        dest.writeString(createdAt);
        dest.writeString(title);
        dest.writeString(updatedAt);
    }

    /**
     * Runs the empty constructor first, then reads values in exactly the order writeToParcel wrote
     * them. The id goes through setId so the base class is updated as it is for any other
     * instance.
     */
    private Series(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
        artworkContentType = in.readString();
        artworkFileName = in.readString();
        artworkFileSize = in.readInt();
        artworkForDashboard = in.readString();
        artworkForMobile = in.readString();
        artworkForPlan = in.readString();
        createdAt = in.readString();
        title = in.readString();
        updatedAt = in.readString();
    }

}
