/*
 * Models a phone number with an int id, the number, a text-enabled flag, carrier, location, type
 * and a nested TextSetting, and flattens it into an Android Parcel. writeToParcel and the private
 * Parcel constructor use the same field order, and CREATOR calls that constructor. copyFrom takes
 * the id and the five plain values from another instance but keeps this instance's TextSetting.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PhoneNumber extends BaseModel implements Parcelable {
    private int id;

    private String number;
    private boolean textEnabled;
    private String carrierName;
    private String location;
    private String type;
    /**
     * Starts as a fresh TextSetting so getTextSetting on a newly built number does not return
     * null; the Parcel constructor replaces it with the parceled one.
     */
    private TextSetting textSetting = new TextSetting();

    /**
     * Copies the id, number, flag, carrier, location and type; textSetting stays as it was. The id
     * goes through setId so the superclass gets it too, and the argument must be non-null.
     */
    public void copyFrom(PhoneNumber phoneNumber) {
        setId(phoneNumber.getId());
        this.number = phoneNumber.getNumber();
        this.textEnabled = phoneNumber.isTextEnabled();
        this.carrierName = phoneNumber.getCarrierName();
        this.location = phoneNumber.getLocation();
        type = phoneNumber.getType();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public int getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getNumber() {
        return number;
    }

    public TextSetting getTextSetting() {
        return textSetting;
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isTextEnabled() {
        return textEnabled;
    }

    /**
     * Forwards the id to the superclass and keeps a local copy, so assign ids only through here.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public void setParent(Parent parent) {

    }

    public void setTextEnabled(boolean textEnabled) {
        this.textEnabled = textEnabled;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PhoneNumber{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", textEnabled=" + textEnabled +
                ", carrierName='" + carrierName + '\'' +
                ", location='" + location + '\'' +
                ", type='" + type + '\'' +
                ", textSetting=" + textSetting +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(number);
        // Encoded as 1 or 0; only 1 reads back as true.
        parcel.writeByte((byte) (textEnabled ? 1 : 0));
        parcel.writeString(carrierName);
        parcel.writeString(location);
        parcel.writeString(type);
        // Written as a nested Parcelable with its class recorded, so TextSetting has to implement
        // Parcelable itself and is rebuilt from its own CREATOR.
        parcel.writeParcelable(textSetting, i);
    }

    public PhoneNumber() {
    }

    /**
     * Reads the fields in writeToParcel's order; the default TextSetting made by the field
     * initializer is discarded once the parceled one is read, and a null written there comes back
     * as null.
     */
    private PhoneNumber(Parcel in){
        this();
        setId(in.readInt());
        this.number = in.readString();
        this.textEnabled = in.readByte() == 1;
        this.carrierName = in.readString();
        this.location = in.readString();
        this.type = in.readString();
        this.textSetting = in.readParcelable(TextSetting.class.getClassLoader());
    }

    /**
     * Android's Parcel code calls createFromParcel to rebuild a PhoneNumber; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<PhoneNumber> CREATOR = new Parcelable.Creator<PhoneNumber>() {
        @Override
        public PhoneNumber createFromParcel(Parcel parcel) {
            return new PhoneNumber(parcel);
        }

        @Override
        public PhoneNumber[] newArray(int i) {
            return new PhoneNumber[i];
        }
    };
}
