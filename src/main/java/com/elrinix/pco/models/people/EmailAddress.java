/*
 * Represents one email address of a person, with a location string and a primary flag, mapped from
 * JSON by Gson and parcelable for Android. It extends BaseModel; setId keeps the base id and the
 * local id equal. copyFrom and the Parcel constructor both go through setId, so that also holds
 * for copied and restored objects. ContactData.getPrimaryEmailAddress reads isPrimary to choose
 * among a person's addresses.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import com.google.gson.annotations.SerializedName;

public class EmailAddress extends BaseModel implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("address")
    private String address;

    @SerializedName("location")
    private String location;

    @SerializedName("primary")
    private boolean primary;

    private String type;

    /**
     * Overwrites all five fields of this object with the other's values while keeping this
     * instance, so existing references see the update; a null argument throws
     * NullPointerException.
     */
    public void copyFrom(EmailAddress emailAddress) {
        this.setId(emailAddress.getId());
        this.address = emailAddress.getAddress();
        this.location = emailAddress.getLocation();
        this.primary = emailAddress.isPrimary();
        this.type = emailAddress.getType();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public int getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public void setParent(Parent parent) {
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "EmailAddress{" +
                "id=" + id +
                ", address='" + address + '\'' +
                ", location='" + location + '\'' +
                ", primary=" + primary +
                "', type='" + type + '\'' +
                '}';
    }

    /**
     * Order must match the reads in the private constructor; primary is written as byte 1 or 0,
     * and only 1 reads back as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.address);
        dest.writeString(this.location);
        dest.writeByte(this.primary ? (byte) 1 : (byte) 0);
        dest.writeString(this.type);
    }

    public EmailAddress() {
    }

    private EmailAddress(Parcel in) {
        this();
        this.setId(in.readInt());
        this.address = in.readString();
        this.location = in.readString();
        this.primary = in.readByte() == 1;
        this.type = in.readString();
    }

    /**
     * Android reads this public static CREATOR to rebuild EmailAddress objects, including the
     * elements that ContactData restores with readTypedList.
     */
    public static final Creator<EmailAddress> CREATOR = new Creator<EmailAddress>() {
        @Override
        public EmailAddress createFromParcel(Parcel source) {
            return new EmailAddress(source);
        }

        @Override
        public EmailAddress[] newArray(int size) {
            return new EmailAddress[size];
        }
    };
}
