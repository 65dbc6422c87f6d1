/*
 * Carries a project's identifier and version number, which createHeader sets together and Gson
 * maps to the JSON keys projectID and version. The Parcel constructor reads the two fields back in
 * the same order writeToParcel writes them.
 */
package com.elrinix.pco.models.annotations.projects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Header implements Parcelable
{
    @SerializedName("projectID")
    private String projectId;

    @SerializedName("version")
    private int version;

    public Header() {
        super();
    }

    private Header(Parcel in)
    {
        this();
        projectId = in.readString();
        version = in.readInt();
    }

    /**
     * Both values are stored as given, with no check for a null ID or on the version's range.
     */
    public static Header createHeader(String projectId, int version) {
        Header header = new Header();
        header.setProjectId(projectId);
        header.setVersion(version);
        return header;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString()
    {
        return "Header{" +
                "projectId='" + projectId + '\'' +
                ", version=" + version +
                '}';
    }

    // PARCELABLE IMPLEMENTATION
    // -------------------------

    public static final Parcelable.Creator<Header> CREATOR
            = new Parcelable.Creator<Header>() {
        public Header createFromParcel(Parcel in) {
            return new Header(in);
        }

        public Header[] newArray(int size) {
            return new Header[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // projectId goes first and version second, the order the Parcel constructor reads them in.
        dest.writeString(projectId);
        dest.writeInt(version);
    }
}
