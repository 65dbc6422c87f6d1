/*
 * Holds the criteria for a song search. Text fields cover author, lyrics and themes; there are
 * song and arrangement tag lists; arrangement details include meter, tempo bounds and keys; and a
 * service type is attached. The class has no setters, so apart from the default constructor's
 * empty state, values are filled only by the Parcel constructor. The two minor-key checks derive a
 * flag from the start and end key strings.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.organization.ServiceType;

import java.util.ArrayList;
import java.util.List;

public class SongsFilter implements Parcelable {

    private String author;
    private ServiceType serviceType;
    private String lyrics;
    private String themes;
    private List<FilterCustomField> songTags = new ArrayList<>();
    private String arrangementName;
    private String meter;
    /**
     * Tempo bounds are kept as strings exactly as given, with no numeric parsing and no check that
     * min is below max.
     */
    private String bpmMin;
    private String bpmMax;
    private List<FilterCustomField> arrangementTags = new ArrayList<>();
    private String startKey;
    private String endKey;
    private String keyName;
    private String serviceTypePath;

    public SongsFilter() {
        // public constructor
    }

    public String getArrangementName() {
        return arrangementName;
    }

    public List<FilterCustomField> getArrangementTags() {
        return arrangementTags;
    }

    public String getAuthor() {
        return author;
    }

    public String getBpmMax() {
        return bpmMax;
    }

    public String getBpmMin() {
        return bpmMin;
    }

    public String getEndKey() {
        return endKey;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getMeter() {
        return meter;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public List<FilterCustomField> getSongTags() {
        return songTags;
    }

    public String getStartKey() {
        return startKey;
    }

    public String getThemes() {
        return themes;
    }

    /**
     * True when endKey contains the exact, case-sensitive text Minor; for example "A Minor" gives
     * true, while "A minor" and null give false.
     */
    public boolean isEndKeyMinor() {
        return endKey != null && endKey.contains("Minor");
    }

    /**
     * Same test as isEndKeyMinor, applied to startKey.
     */
    public boolean isStartKeyMinor() {
        return startKey != null && startKey.contains("Minor");
    }

    @Override
    public String toString() {
        return "SongsFilter{" +
                "author='" + author + '\'' +
                ", serviceType=" + serviceType +
                ", lyrics='" + lyrics + '\'' +
                ", themes='" + themes + '\'' +
                ", songTags=" + songTags +
                ", arrangementName='" + arrangementName + '\'' +
                ", meter='" + meter + '\'' +
                ", bpmMin='" + bpmMin + '\'' +
                ", bpmMax='" + bpmMax + '\'' +
                ", arrangementTags=" + arrangementTags +
                ", startKey='" + startKey + '\'' +
                ", endKey='" + endKey + '\'' +
                ", keyName='" + keyName + '\'' +
                ", serviceTypePath='" + serviceTypePath + '\'' +
                '}';
    }

    // Parcelable follows

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.author);
        // writeParcelable records the ServiceType's class name before its data so the reader can
        // recreate it; a null service type is written as null and read back as null.
        dest.writeParcelable(this.serviceType, flags);
        dest.writeString(this.lyrics);
        dest.writeString(this.themes);
        // The two tag lists are written with writeTypedList and read back into the already empty
        // lists through FilterCustomField.CREATOR.
        dest.writeTypedList(this.songTags);
        dest.writeString(this.arrangementName);
        dest.writeString(this.meter);
        dest.writeString(this.bpmMin);
        dest.writeString(this.bpmMax);
        dest.writeTypedList(this.arrangementTags);
        dest.writeString(this.startKey);
        dest.writeString(this.endKey);
        dest.writeString(this.keyName);
        dest.writeString(this.serviceTypePath);
    }

    /**
     * Reads fields in writeToParcel's order; reordering either side shifts every following read.
     */
    private SongsFilter(Parcel in) {
        this();
        this.author = in.readString();
        // The class loader passed here resolves the ServiceType class name that writeParcelable
        // recorded.
        this.serviceType = in.readParcelable(ServiceType.class.getClassLoader());
        this.lyrics = in.readString();
        this.themes = in.readString();
        in.readTypedList(this.songTags, FilterCustomField.CREATOR);
        this.arrangementName = in.readString();
        this.meter = in.readString();
        this.bpmMin = in.readString();
        this.bpmMax = in.readString();
        in.readTypedList(this.arrangementTags, FilterCustomField.CREATOR);
        this.startKey = in.readString();
        this.endKey = in.readString();
        this.keyName = in.readString();
        this.serviceTypePath = in.readString();

    }

    /**
     * Android looks up this public static field by the name CREATOR when a SongsFilter is read
     * from a Parcel.
     */
    public static final Parcelable.Creator<SongsFilter> CREATOR = new Parcelable.Creator<SongsFilter>() {
        public SongsFilter createFromParcel(Parcel source) {
            return new SongsFilter(source);
        }

        public SongsFilter[] newArray(int size) {
            return new SongsFilter[size];
        }
    };
}
