/*
 * Records whether signups are available for one service type within an organization, tied to a
 * person, and lets that record travel between Android components as a Parcel. It extends BaseModel
 * and overrides setId so the base id and its own id field hold the same value. It also overrides
 * setParent so that attaching a Parent records that parent's id as personId. Eight fields are
 * written and read in one fixed order by writeToParcel and the private Parcel constructor.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class AvailableSignup extends BaseModel implements Parcelable {

    private int id;
    private String type;
    private int personId;
    private String serviceTypeName;
    private int serviceTypeId;
    private boolean signupsAvailable;
    private int organizationId;
    private String organizationName;

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public int getPersonId() {
        return personId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isSignupsAvailable() {
        return signupsAvailable;
    }

    /**
     * Forwards to BaseModel first, then stores the same value locally. The Parcel constructor
     * calls this too, so restored objects keep both copies equal; e.g. setId(42) passes 42 to
     * BaseModel.setId and makes getId() return 42.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    /**
     * Takes only the parent's id and overwrites any earlier setPersonId value, so whichever call
     * runs last wins; a null parent throws NullPointerException.
     */
    @Override
    public void setParent(Parent parent) {
        this.personId = parent.getId();
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public void setSignupsAvailable(boolean signupsAvailable) {
        this.signupsAvailable = signupsAvailable;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AvailableSignup{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", personId=" + personId +
                ", serviceTypeName='" + serviceTypeName + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", signupsAvailable=" + signupsAvailable +
                ", organizationId=" + organizationId +
                ", organizationName='" + organizationName + '\'' +
                '}';
    }

    /**
     * Field order here must match the reads in the private constructor one for one;
     * signupsAvailable goes out as byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeInt(this.personId);
        dest.writeString(this.serviceTypeName);
        dest.writeInt(this.serviceTypeId);
        dest.writeByte(this.signupsAvailable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.organizationId);
        dest.writeString(this.organizationName);
    }

    public AvailableSignup() {
    }

    /**
     * Restores id through setId rather than assigning the field, so BaseModel receives the value
     * as well.
     */
    private AvailableSignup(Parcel in) {
        this();
        setId(in.readInt());
        this.type = in.readString();
        this.personId = in.readInt();
        this.serviceTypeName = in.readString();
        this.serviceTypeId = in.readInt();
        // Only byte 1 means true; the 0 written for false reads back as false.
        this.signupsAvailable = in.readByte() == 1;
        this.organizationId = in.readInt();
        this.organizationName = in.readString();
    }

    /**
     * Public static field that Android requires under the name CREATOR to unpack this class from a
     * Parcel.
     */
    public static final Creator<AvailableSignup> CREATOR = new Creator<AvailableSignup>() {
        @Override
        public AvailableSignup createFromParcel(Parcel source) {
            return new AvailableSignup(source);
        }

        @Override
        public AvailableSignup[] newArray(int size) {
            return new AvailableSignup[size];
        }
    };
}
