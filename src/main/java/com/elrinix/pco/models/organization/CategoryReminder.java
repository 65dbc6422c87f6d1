/*
 * Carries a category id and an index as two ints between Android components through Parcelable.
 * Both read 0 until set. writeToParcel and the private Parcel constructor must use the same field
 * order.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plan time's reminder setting for one category (team): the category id and the chosen reminder
 * index.
 */
public class CategoryReminder implements Parcelable {

    private int categoryId;
    /**
     * Stored exactly as given; nothing here checks its range, so a negative or too-large index is
     * kept as is.
     */
    private int index;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "CategoryReminder{" +
                "categoryId=" + categoryId +
                ", index=" + index +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // categoryId goes first and index second, the order CategoryReminder(Parcel) reads them
        // in.
        parcel.writeInt(categoryId);
        parcel.writeInt(index);
    }

    public static final Parcelable.Creator<CategoryReminder> CREATOR = new Parcelable.Creator<CategoryReminder>() {
        @Override
        public CategoryReminder createFromParcel(Parcel parcel) {
            return new CategoryReminder(parcel);
        }

        @Override
        public CategoryReminder[] newArray(int size) {
            return new CategoryReminder[size];
        }
    };

    public CategoryReminder() {}

    /**
     * Reached only through CREATOR; reads the two ints in the order they were written.
     */
    private CategoryReminder(Parcel parcel) {
        this();
        categoryId = parcel.readInt();
        index = parcel.readInt();
    }
}
