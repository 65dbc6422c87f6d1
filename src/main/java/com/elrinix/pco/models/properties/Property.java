/*
 * Carries one property row as four plain values and lets Android pass it between components as a
 * Parcel. writeToParcel writes the values in a fixed order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two must change together.
 */
package com.elrinix.pco.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the properties table: an option (tag) of a field (tag group) set on an item, such as
 * a song, arrangement or person.
 */
public class Property implements Parcelable {

    private int itemId;
    private String itemType;
    private int fieldId;
    private int optionId;

    public Property() {

    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors or other special objects.
        return 0;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    @Override
    public String toString() {
        return "Property{" +
                "itemId=" + itemId +
                ", itemType='" + itemType + '\'' +
                ", fieldId=" + fieldId +
                ", optionId=" + optionId +
                '}';
    }

    /**
     * Android uses CREATOR to rebuild a Property from a Parcel; newArray returns an array of the
     * given size holding only nulls.
     */
    public static final Creator<Property> CREATOR = new Creator<Property>() {
        public Property createFromParcel(Parcel in) {
            return new Property(in);
        }

        public Property[] newArray(int size) {
            return new Property[size];
        }
    };

    /**
     * The write order is int, string, int, int; any change here shifts every later read in the
     * constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeString(itemType);
        dest.writeInt(fieldId);
        dest.writeInt(optionId);
    }

    private Property(Parcel in) {
        this();
        itemId = in.readInt();
        itemType = in.readString();
        fieldId = in.readInt();
        optionId = in.readInt();
    }

}
