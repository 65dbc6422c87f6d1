/*
 * Holds one scheduled use of a song: the service type, plan, arrangement and key it was scheduled
 * with, each as an id plus a display string, and the owning song's id. setParent fills songId from
 * the parent, and setId keeps the local and BaseModel ids in step. The Parcelable methods move all
 * eleven fields across component boundaries in one fixed order shared by writer and reader.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class SongScheduledInstance extends BaseModel implements Parcelable {

    /**
     * Mirrors the id held by BaseModel; setId updates both.
     */
    private int id;
    private String type;

    private int serviceTypeId;
    private String serviceType;
    private int planId;
    private String planDates;

    private int arrangementId;
    private String arrangementName;

    private int keyId;
    private String keyName;

    /**
     * Has no setter of its own; it is filled through setParent or restored from a Parcel.
     */
    private int songId;

    public SongScheduledInstance() {
        // default constructor
    }

    public int getArrangementId() {
        return arrangementId;
    }

    public String getArrangementName() {
        return arrangementName;
    }

    public int getId() {
        return id;
    }

    public int getKeyId() {
        return keyId;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getPlanDates() {
        return planDates;
    }

    public int getPlanId() {
        return planId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public int getSongId() {
        return songId;
    }

    @Override
    public String getType() { return type; }

    public void setArrangementId(int arrangementId) {
        this.arrangementId = arrangementId;
    }

    public void setArrangementName(String arrangementName) {
        this.arrangementName = arrangementName;
    }

    /**
     * Calls the base class first so both copies of the id carry the same value, which getId,
     * toString and writeToParcel then read.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    /**
     * Takes only the parent's id as the song id; a null parent throws NullPointerException.
     */
    @Override
    public void setParent(Parent parent) {
        songId = parent.getId();
    }

    public void setPlanDates(String planDates) {
        this.planDates = planDates;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SongScheduledInstance{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", serviceType='" + serviceType + '\'' +
                ", planId=" + planId +
                ", planDates='" + planDates + '\'' +
                ", arrangementId=" + arrangementId +
                ", arrangementName='" + arrangementName + '\'' +
                ", keyId=" + keyId +
                ", keyName='" + keyName + '\'' +
                ", songId=" + songId +
                '}';
    }

    // Parcelable follows

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ints and strings alternate in a fixed order that the Parcel constructor reads back one for
     * one; any change to the field list must be made in both places at the same position, or later
     * fields are read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeInt(this.serviceTypeId);
        dest.writeString(this.serviceType);
        dest.writeInt(this.planId);
        dest.writeString(this.planDates);
        dest.writeInt(this.arrangementId);
        dest.writeString(this.arrangementName);
        dest.writeInt(this.keyId);
        dest.writeString(this.keyName);
        dest.writeInt(this.songId);
    }

    /**
     * Reads in writeToParcel's order; setId rather than direct assignment restores the BaseModel
     * id too.
     */
    private SongScheduledInstance(Parcel in) {
        this();
        this.setId(in.readInt());
        this.type = in.readString();
        this.serviceTypeId = in.readInt();
        this.serviceType = in.readString();
        this.planId = in.readInt();
        this.planDates = in.readString();
        this.arrangementId = in.readInt();
        this.arrangementName = in.readString();
        this.keyId = in.readInt();
        this.keyName = in.readString();
        this.songId = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances and to allocate typed
     * arrays.
     */
    public static final Parcelable.Creator<SongScheduledInstance> CREATOR = new Parcelable.Creator<SongScheduledInstance>() {
        @Override
        public SongScheduledInstance createFromParcel(Parcel source) {
            return new SongScheduledInstance(source);
        }

        @Override
        public SongScheduledInstance[] newArray(int size) {
            return new SongScheduledInstance[size];
        }
    };
}
