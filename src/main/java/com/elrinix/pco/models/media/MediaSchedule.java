/*
 * Records one scheduled use of a media item: the plan and service type it appears in, date strings
 * for that plan, and the id of the media it belongs to. Like Media, it extends BaseModel and sends
 * its id through setId so the base copy and the local copy match. setParent fills in the owning
 * media's id. Apart from getType, values leave the object only through toString and Parcels.
 */
package com.elrinix.pco.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class MediaSchedule extends BaseModel implements Parcelable {

    private int id;

    private String type;

    private String planDates;

    private String planShortDates;

    private String planSortDate;

    private String serviceTypeName;

    private int planId;

    private int serviceTypeId;

    /**
     * Has no setter of its own; it is filled by setParent or read from a Parcel.
     */
    private int mediaId;

    ///////////////////////////////
    ///////////////////////////////
    // Getters & Setters
    ///////////////////////////////
    ///////////////////////////////

    public String getType() {
        return type;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * Takes only the parent's id; a null parent throws NullPointerException here.
     */
    @Override
    public void setParent(Parent parent) {
        this.mediaId = parent.getId();
    }

    public void setPlanDates(String planDates) {
        this.planDates = planDates;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanShortDates(String planShortDates) {
        this.planShortDates = planShortDates;
    }

    public void setPlanSortDate(String planSortDate) {
        this.planSortDate = planSortDate;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MediaSchedule{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", planDates='" + planDates + '\'' +
                ", planShortDates='" + planShortDates + '\'' +
                ", planSortDate='" + planSortDate + '\'' +
                ", serviceTypeName='" + serviceTypeName + '\'' +
                ", planId=" + planId +
                ", serviceTypeId=" + serviceTypeId +
                ", mediaId=" + mediaId +
                '}';
    }

    ///////////////////////////////
    ///////////////////////////////
    // Parcelable Boilerplate
    ///////////////////////////////
    ///////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field in a fixed order; the private constructor reads them back in that same
     * order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.planDates);
        dest.writeString(this.planShortDates);
        dest.writeString(this.planSortDate);
        dest.writeString(this.serviceTypeName);
        dest.writeInt(this.planId);
        dest.writeInt(this.serviceTypeId);
        dest.writeInt(this.mediaId);
    }

    public MediaSchedule() {
    }

    private MediaSchedule(Parcel in) {
        // Uses setId instead of a direct assignment so BaseModel also holds the id read from the
        // Parcel.
        setId(in.readInt());
        this.type = in.readString();
        this.planDates = in.readString();
        this.planShortDates = in.readString();
        this.planSortDate = in.readString();
        this.serviceTypeName = in.readString();
        this.planId = in.readInt();
        this.serviceTypeId = in.readInt();
        this.mediaId = in.readInt();
    }

    /**
     * Used by the platform to rebuild single schedules and arrays of them.
     */
    public static final Parcelable.Creator<MediaSchedule> CREATOR = new Parcelable.Creator<MediaSchedule>() {
        public MediaSchedule createFromParcel(Parcel source) {
            return new MediaSchedule(source);
        }

        public MediaSchedule[] newArray(int size) {
            return new MediaSchedule[size];
        }
    };
}
