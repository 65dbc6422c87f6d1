/*
 * Holds one cache record as a mutable bean: its key, entry name, size with a separate unit string,
 * and expiry time. It can travel between Android components through a Parcel. writeToParcel and
 * the private Parcel constructor must handle the five fields in the same order, and Android
 * rebuilds instances through CREATOR.
 */
package com.elrinix.pco.api.organization;

import android.os.Parcel;
import android.os.Parcelable;

public class CacheEntry implements Parcelable {

    private String cacheKey;

    private String entryName;

    /**
     * Stored as a raw number; its meaning depends on sizeUnit, and the class never converts
     * between units.
     */
    private long size;

    /**
     * No unit or expiry check is applied here; the value is stored and parcelled as given.
     */
    private long expiresAt;

    private String sizeUnit;

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getEntryName() {
        return entryName;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public long getSize() {
        return size;
    }

    public String getSizeUnit() {
        return sizeUnit;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSizeUnit(String sizeUnit) {
        this.sizeUnit = sizeUnit;
    }

    @Override
    public String toString() {
        return "CacheEntry{" +
                "cacheKey='" + cacheKey + '\'' +
                ", entryName='" + entryName + '\'' +
                ", size=" + size +
                ", expiresAt=" + expiresAt +
                ", sizeUnit='" + sizeUnit + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is key, name, size, expiry, unit, and the Parcel constructor reads in that
        // same order; reordering either side alone would shift values into the wrong fields.
        dest.writeString(cacheKey);
        dest.writeString(entryName);
        dest.writeLong(size);
        dest.writeLong(expiresAt);
        dest.writeString(sizeUnit);
    }

    public CacheEntry() {}

    private CacheEntry(Parcel in) {
        // Runs the empty public constructor first, which does nothing beyond leaving field
        // defaults.
        this();
        cacheKey = in.readString();
        entryName = in.readString();
        size = in.readLong();
        expiresAt = in.readLong();
        sizeUnit = in.readString();
    }

    /**
     * Android finds this factory by the exact public static name CREATOR when unparcelling.
     */
    public static final Creator<CacheEntry> CREATOR = new Creator<CacheEntry>() {
        @Override
        public CacheEntry createFromParcel(Parcel in) {
            return new CacheEntry(in);
        }

        @Override
        public CacheEntry[] newArray(int size) {
            // Returns an array of the requested length filled with nulls.
            return new CacheEntry[size];
        }
    };
}
