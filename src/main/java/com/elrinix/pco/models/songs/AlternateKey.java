package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Alternate key of a song key, with its name and key. Stored as Gson JSON in the keys table and
 * passed through a Parcel with its Key.
 */
public class AlternateKey implements Parcelable
{
    @SerializedName("name")
    private String name;

    @SerializedName("key")
    private String key;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    @Override
    public String toString()
    {
        return "AlternateKey{" +
                "name='" + name + '\'' +
                ", key='" + key + '\'' +
                '}';
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Must stay in step with the reads in AlternateKey(Parcel).
        dest.writeString(this.name);
        dest.writeString(this.key);
    }

    public AlternateKey()
    {
    }

    private AlternateKey(Parcel in)
    {
        this();
        this.name = in.readString();
        this.key = in.readString();
    }

    public static final Creator<AlternateKey> CREATOR = new Creator<AlternateKey>()
    {
        @Override
        public AlternateKey createFromParcel(Parcel source)
        {
            return new AlternateKey(source);
        }

        @Override
        public AlternateKey[] newArray(int size)
        {
            return new AlternateKey[size];
        }
    };
}
