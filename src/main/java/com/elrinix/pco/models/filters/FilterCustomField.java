/*
 * Holds one custom-field filter (an id, a name, "any" and "none" flags and a list of chosen
 * properties) and carries it between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the private Parcel constructor reads them back in that same order.
 * Any added field must therefore go into both methods at the same position. CREATOR is what the
 * platform calls to rebuild instances.
 */
package com.elrinix.pco.models.filters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FilterCustomField implements Parcelable {

    private int id;

    private String name;

    private boolean propertySelectedAny;

    private boolean propertySelectedNone;

    /**
     * Created empty here so getSelectedCustomProperties never returns null, and so readTypedList
     * in the Parcel constructor has a list to fill.
     */
    private List<FilterCustomProperty> selectedCustomProperties = new ArrayList<>();

    public int getId() {
        return id;
    }

    /**
     * Returns the live list rather than a copy, so callers that change it change this filter.
     */
    public List<FilterCustomProperty> getSelectedCustomProperties() {
        return selectedCustomProperties;
    }

    public boolean isPropertySelectedAny() {
        return propertySelectedAny;
    }

    public boolean isPropertySelectedNone() {
        return propertySelectedNone;
    }

    @Override
    public String toString() {
        return "FilterCustomField [id=" + id + ", name=" + name
                + ", propertySelectedAny=" + propertySelectedAny + ", properySelectedNone=" + propertySelectedNone
                + ", selectedCustomProperties=" + selectedCustomProperties
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        // Each boolean takes one byte, 1 for true and 0 for false; the reader counts only 1 as
        // true.
        dest.writeByte(this.propertySelectedAny ? (byte) 1 : (byte) 0);
        dest.writeByte(this.propertySelectedNone ? (byte) 1 : (byte) 0);
        dest.writeTypedList(selectedCustomProperties);
    }

    public FilterCustomField() {
    }

    private FilterCustomField(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.propertySelectedAny = in.readByte() == 1;
        this.propertySelectedNone = in.readByte() == 1;
        // Fills the pre-created list with properties that FilterCustomProperty.CREATOR rebuilds,
        // matching the writeTypedList call above.
        in.readTypedList(selectedCustomProperties, FilterCustomProperty.CREATOR);
    }

    public static final Parcelable.Creator<FilterCustomField> CREATOR = new Parcelable.Creator<FilterCustomField>() {
        public FilterCustomField createFromParcel(Parcel source) {
            return new FilterCustomField(source);
        }

        public FilterCustomField[] newArray(int size) {
            return new FilterCustomField[size];
        }
    };
}
