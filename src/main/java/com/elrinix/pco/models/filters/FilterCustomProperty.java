/*
 * Holds one selectable property of a custom filter field, an id and a name, and is the element
 * type of FilterCustomField's selected list. It travels through Parcels with id first and name
 * second, and writeToParcel and the private constructor must keep that order identical.
 */
package com.elrinix.pco.models.filters;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterCustomProperty implements Parcelable {

    private int id;

    private String name;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "FilterCustomProperty [id=" + id + ", name=" + name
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
    }

    public FilterCustomProperty() {
    }

    /**
     * Reads in the same order writeToParcel wrote: int id, then name.
     */
    private FilterCustomProperty(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<FilterCustomProperty> CREATOR = new Parcelable.Creator<FilterCustomProperty>() {
        public FilterCustomProperty createFromParcel(Parcel source) {
            return new FilterCustomProperty(source);
        }

        public FilterCustomProperty[] newArray(int size) {
            return new FilterCustomProperty[size];
        }
    };
}
