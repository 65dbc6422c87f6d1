/*
 * Holds an organization's settings, counts, plan limits and list of service types, and moves the
 * whole object between components through a Parcel. The service types travel inside the same
 * parcel as a typed list, written with writeTypedList and rebuilt with ServiceType.CREATOR. setId
 * keeps the BaseModel id in step with the local one. The private Parcel constructor relies on
 * reading every field in the exact order writeToParcel writes it.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class Organization extends BaseModel implements Parcelable {

    private int id;

    private String type;
    private boolean beta;
    private String name;
    private String ownerName;

    private boolean musicStandEnabled;
    private boolean projectorEnabled;
    private boolean ccliConnected;

    /**
     * An int, parceled with writeInt; in this class it is read only by getSecret, toString and
     * writeToParcel.
     */
    private int secret;
    private int dateFormat;
    private boolean twentyFourHourTime;

    private int totalSongs;

    private int totalPeople;

    /**
     * Created empty with the object and never reassigned, so getServiceTypes never returns null
     * and the Parcel constructor can fill this same list.
     */
    private List<ServiceType> serviceTypes = new ArrayList<>();

    private String timeZone;

    private int legacyId;
    private int peopleAllowed;
    private int peopleRemaining;

    public int getId() {
        return id;
    }

    /**
     * Sets BaseModel's id before the local copy so both match.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * No-op: an organization records no parent.
     */
    public void setParent(Parent parent) {}

    public boolean isBeta() {
        return beta;
    }

    public void setBeta(boolean beta) {
        this.beta = beta;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setMusicStandEnabled(boolean musicStandEnabled) {
        this.musicStandEnabled = musicStandEnabled;
    }

    public boolean isMusicStandEnabled() {
        return musicStandEnabled;
    }

    public boolean isProjectorEnabled() {
        return projectorEnabled;
    }

    public void setProjectorEnabled(boolean projectorEnabled) {
        this.projectorEnabled = projectorEnabled;
    }

    public boolean isCcliConnected() {
        return ccliConnected;
    }

    public void setCcliConnected(boolean ccliConnected) {
        this.ccliConnected = ccliConnected;
    }

    public void setSecret(int secret) {
        this.secret = secret;
    }

    public int getSecret() {
        return secret;
    }

    public void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int getDateFormat() {
        return dateFormat;
    }

    public void setTwentyFourHourTime(boolean twentyFourHourTime) {
        this.twentyFourHourTime = twentyFourHourTime;
    }

    public boolean isTwentyFourHourTime() {
        return twentyFourHourTime;
    }

    public void setTotalSongs(int totalSongs) {
        this.totalSongs = totalSongs;
    }

    public int getTotalSongs() {
        return totalSongs;
    }

    public void setTotalPeople(int totalPeople) {
        this.totalPeople = totalPeople;
    }

    public int getTotalPeople() {
        return totalPeople;
    }

    /**
     * Returns the live list, not a copy: callers add or remove service types by changing it
     * directly, and writeToParcel sends whatever it then holds.
     */
    public List<ServiceType> getServiceTypes() {
        return serviceTypes;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getLegacyId() {
        return legacyId;
    }

    public void setLegacyId(int legacyId) {
        this.legacyId = legacyId;
    }

    public int getPeopleAllowed() {
        return peopleAllowed;
    }

    public void setPeopleAllowed(int peopleAllowed) {
        this.peopleAllowed = peopleAllowed;
    }

    public int getPeopleRemaining() {
        return peopleRemaining;
    }

    public void setPeopleRemaining(int peopleRemaining) {
        this.peopleRemaining = peopleRemaining;
    }

    /**
     * serviceTypes is appended through the list's own toString, so every ServiceType's toString
     * appears inline and a long list makes a long string.
     */
    @Override
    public String toString() {
        return "Organization{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", beta=" + beta +
                ", name='" + name + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", musicStandEnabled=" + musicStandEnabled +
                ", projectorEnabled=" + projectorEnabled +
                ", ccliConnected=" + ccliConnected +
                ", secret=" + secret +
                ", dateFormat=" + dateFormat +
                ", twentyFourHourTime=" + twentyFourHourTime +
                ", totalSongs=" + totalSongs +
                ", totalPeople=" + totalPeople +
                ", serviceTypes=" + serviceTypes +
                ", timeZone='" + timeZone + '\'' +
                ", legacyId=" + legacyId +
                ", peopleAllowed=" + peopleAllowed +
                ", peopleRemaining=" + peopleRemaining +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the parcel layout; the private constructor reads the same sequence, so a
        // new field must go at the same position in both.
        parcel.writeInt(id);
        parcel.writeString(type);
        parcel.writeByte((byte) (beta ? 1 : 0));
        parcel.writeString(name);
        parcel.writeString(ownerName);
        parcel.writeByte((byte) (musicStandEnabled ? 1 : 0));
        parcel.writeByte((byte) (projectorEnabled ? 1 : 0));
        parcel.writeByte((byte) (ccliConnected ? 1 : 0));
        parcel.writeInt(secret);
        parcel.writeInt(dateFormat);
        parcel.writeByte((byte) (twentyFourHourTime ? 1 : 0));
        parcel.writeInt(totalSongs);
        parcel.writeInt(totalPeople);
        // Writes the list length, then each ServiceType through its own writeToParcel, nesting
        // their data inside this parcel.
        parcel.writeTypedList(serviceTypes);
        parcel.writeString(timeZone);
        parcel.writeInt(legacyId);
        parcel.writeInt(peopleAllowed);
        parcel.writeInt(peopleRemaining);
    }

    public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel parcel) {
            return new Organization(parcel);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

    public Organization() {}

    /**
     * Reads fields back in writeToParcel's order; each boolean is true only when its byte is 1.
     */
    private Organization(Parcel parcel) {
        this();
        setId(parcel.readInt());
        setType(parcel.readString());
        beta = parcel.readByte() == 1;
        name = parcel.readString();
        ownerName = parcel.readString();
        musicStandEnabled = parcel.readByte() == 1;
        projectorEnabled = parcel.readByte() == 1;
        ccliConnected = parcel.readByte() == 1;
        secret = parcel.readInt();
        dateFormat = parcel.readInt();
        twentyFourHourTime = parcel.readByte() == 1;
        totalSongs = parcel.readInt();
        totalPeople = parcel.readInt();
        // Refills the existing serviceTypes list, rebuilding each element with
        // ServiceType.CREATOR, so the list ends up holding just the parceled service types.
        parcel.readTypedList(serviceTypes, ServiceType.CREATOR);
        timeZone = parcel.readString();
        legacyId = parcel.readInt();
        peopleAllowed = parcel.readInt();
        peopleRemaining = parcel.readInt();
    }
}
