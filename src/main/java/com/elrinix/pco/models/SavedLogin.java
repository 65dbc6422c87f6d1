/*
 * Holds one saved login so that it can be passed between Android components as a Parcelable. A
 * Parcel carries no field names, so writeToParcel and the private Parcel constructor must handle
 * the eight fields in the same order and with matching read and write calls. A new field has to be
 * added to both, at the same position. CREATOR is what Android calls to rebuild the object.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A login kept in the saved_logins table: person, organization, OAuth credentials and the date of
 * the previous session. It is a plain Parcelable, not a BaseModel.
 */
public class SavedLogin implements Parcelable {

    private String personName;
    private int personId;
    private String organizationName;
    private int organizationId;
    private String oauthToken;
    private String oauthTokenSecret;
    private String oauthTokenRawResponse;
    /**
     * Kept as text. Nothing in this class parses or checks it.
     */
    private String previousSessionDate;

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }

    public void setOauthTokenSecret(String oauthTokenSecret) {
        this.oauthTokenSecret = oauthTokenSecret;
    }

    public String getOauthTokenRawResponse() {
        return oauthTokenRawResponse;
    }

    public void setOauthTokenRawResponse(String oauthTokenRawResponse) {
        this.oauthTokenRawResponse = oauthTokenRawResponse;
    }

    public String getPreviousSessionDate() {
        return previousSessionDate;
    }

    public void setPreviousSessionDate(String previousSessionDate) {
        this.previousSessionDate = previousSessionDate;
    }

    /**
     * Leaves out the OAuth token, its secret and the raw response, so a logged SavedLogin does not
     * print them.
     */
    @Override
    public String toString() {
        return "SavedLogin{" +
                "personName='" + personName + '\'' +
                ", personId=" + personId +
                ", organizationName='" + organizationName + '\'' +
                ", organizationId=" + organizationId +
                ", previousSessionDate='" + previousSessionDate + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and ints are written, never file descriptors.
        return 0;
    }

    /**
     * The constructor reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(personName);
        parcel.writeInt(personId);
        parcel.writeString(organizationName);
        parcel.writeInt(organizationId);
        parcel.writeString(oauthToken);
        parcel.writeString(oauthTokenSecret);
        parcel.writeString(oauthTokenRawResponse);
        parcel.writeString(previousSessionDate);
    }

    public static final Parcelable.Creator<SavedLogin> CREATOR = new Parcelable.Creator<SavedLogin>() {
        @Override
        public SavedLogin createFromParcel(Parcel parcel) {
            return new SavedLogin(parcel);
        }

        @Override
        public SavedLogin[] newArray(int size) {
            // Only allocates the array. Its slots stay null until Android fills them from
            // createFromParcel.
            return new SavedLogin[size];
        }
    };

    public SavedLogin() {}

    private SavedLogin(Parcel parcel) {
        // this() runs the public constructor, which has an empty body, so every field value comes
        // from the reads below, in writeToParcel's order.
        this();
        personName = parcel.readString();
        personId = parcel.readInt();
        organizationName = parcel.readString();
        organizationId = parcel.readInt();
        oauthToken = parcel.readString();
        oauthTokenSecret = parcel.readString();
        oauthTokenRawResponse = parcel.readString();
        previousSessionDate = parcel.readString();
    }
}
