/*
 * Wraps a single key name as a Parcelable value object, mapped from the JSON property "name", and
 * sends only that string through a parcel.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CcliKey implements Parcelable
{
    @SerializedName("name")
    private String name;

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return "CcliKey{" +
                "name='" + name + '\'' +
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
        // This one string is the entire parcel payload, and the Parcel constructor reads it back
        // the same way.
        dest.writeString(this.name);
    }

    public CcliKey()
    {
    }

    private CcliKey(Parcel in)
    {
        this();
        this.name = in.readString();
    }

    public static final Creator<CcliKey> CREATOR = new Creator<CcliKey>()
    {
        @Override
        public CcliKey createFromParcel(Parcel source)
        {
            return new CcliKey(source);
        }

        @Override
        public CcliKey[] newArray(int size)
        {
            return new CcliKey[size];
        }
    };
}
