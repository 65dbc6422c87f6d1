/*
 * Describes an account linked to an organization, with its feature flags, active state and OAuth
 * token and secret, and exposes those credentials through OAuthTokenProvider. It has no BaseModel
 * parent, so setId only stores the local field. Instances cross component boundaries as Parcels,
 * with writeToParcel and the private constructor sharing one field order.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.OAuthTokenProvider;

public class LinkedAccount implements Parcelable, OAuthTokenProvider {

    /**
     * Also returned as the linked-account user id by getLinkedAccountUserId.
     */
    private int id;

    private String name;

    private int organizationId;
    private String organizationName;

    private boolean musicStandEnabled;
    private boolean projectorEnabled;

    private String token;
    private String secret;

    private boolean isActive;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public boolean isMusicStandEnabled() {
        return musicStandEnabled;
    }

    public boolean isProjectorEnabled() {
        return projectorEnabled;
    }

    /**
     * Returns the same value as getToken; each interface method reads a field that a plain getter
     * also exposes.
     */
    @Override
    public String getOAuthToken() {
        return token;
    }

    @Override
    public String getOAuthTokenSecret() {
        return secret;
    }

    /**
     * Reports this account's own id as the user id.
     */
    @Override
    public int getLinkedAccountUserId() {
        return id;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setMusicStandEnabled(boolean musicStandEnabled) {
        this.musicStandEnabled = musicStandEnabled;
    }

    public void setProjectorEnabled(boolean projectorEnabled) {
        this.projectorEnabled = projectorEnabled;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    @Override
    public String toString() {
        return "LinkedAccount [id=" + id + ", name=" + name
                + ", organizationId=" + organizationId + ", organizationName="
                + organizationName + ", musicStandEnabled=" + musicStandEnabled
                + ", projectorEnabled=" + projectorEnabled + ", token=" + token
                + ", secret=" + secret + ", isActive=" + isActive + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the parcel layout and must match the private constructor exactly; each
     * of the three booleans takes one byte written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeInt(organizationId);
        parcel.writeString(organizationName);
        parcel.writeByte((byte) (musicStandEnabled ? 1 : 0));
        parcel.writeByte((byte) (projectorEnabled ? 1 : 0));
        parcel.writeString(token);
        parcel.writeString(secret);
        parcel.writeByte((byte) (isActive ? 1 : 0));
    }

    public static final Parcelable.Creator<LinkedAccount> CREATOR = new Parcelable.Creator<LinkedAccount>() {
        @Override
        public LinkedAccount createFromParcel(Parcel parcel) {
            return new LinkedAccount(parcel);
        }

        @Override
        public LinkedAccount[] newArray(int size) {
            return new LinkedAccount[size];
        }
    };

    public LinkedAccount() {}

    /**
     * Reads back in writeToParcel's order; a flag byte counts as true only when it equals 1, so
     * any other value reads as false.
     */
    private LinkedAccount(Parcel parcel) {
        this();
        id = parcel.readInt();
        name = parcel.readString();
        organizationId = parcel.readInt();
        organizationName = parcel.readString();
        musicStandEnabled = parcel.readByte() == 1;
        projectorEnabled = parcel.readByte() == 1;
        token = parcel.readString();
        secret = parcel.readString();
        isActive = parcel.readByte() == 1;
    }
}
