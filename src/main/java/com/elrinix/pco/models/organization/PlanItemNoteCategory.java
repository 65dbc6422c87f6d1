/*
 * Describes a note category for plan items, with its sequence, display flags, name and the
 * ministry and service type ids it belongs to, and carries it through a Parcel. The excluded flag
 * is transient, yet it is parceled, so a copy keeps it. setId keeps the BaseModel id in step with
 * the local one.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanItemNoteCategory extends BaseModel implements Parcelable {

    private int id;

    private String type;

    private boolean sticky;

    private boolean displayAsColumn;

    private int sequence;

    private int ministryId;
    private int serviceTypeId;

    private String name;

    /**
     * Starts false for a new object; writeToParcel still writes it and the Parcel constructor
     * restores it.
     */
    private transient boolean excluded = false;

    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Takes the owner ids from parent; parent must be non-null or getId throws
     * NullPointerException.
     */
    public void setParent(Parent parent) {
        ministryId = parent.getId();
        serviceTypeId = parent.getId();
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "PlanItemNoteCategory{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", sticky=" + sticky +
                ", displayAsColumn=" + displayAsColumn +
                ", sequence=" + sequence +
                ", ministryId=" + ministryId +
                ", serviceTypeId=" + serviceTypeId +
                ", name='" + name + '\'' +
                ", excluded=" + excluded +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the parcel layout read back by the private constructor; sticky,
        // displayAsColumn and excluded each use one byte of 1 or 0.
        parcel.writeInt(id);
        parcel.writeString(type);
        parcel.writeByte((byte) (sticky ? 1 : 0));
        parcel.writeByte((byte) (displayAsColumn ? 1 : 0));
        parcel.writeInt(sequence);
        parcel.writeInt(ministryId);
        parcel.writeInt(serviceTypeId);
        parcel.writeString(name);
        parcel.writeByte((byte) (excluded ? 1 : 0));
    }

    public static final Parcelable.Creator<PlanItemNoteCategory> CREATOR = new Parcelable.Creator<PlanItemNoteCategory>() {
        @Override
        public PlanItemNoteCategory createFromParcel(Parcel parcel) {
            return new PlanItemNoteCategory(parcel);
        }

        @Override
        public PlanItemNoteCategory[] newArray(int size) {
            return new PlanItemNoteCategory[size];
        }
    };

    public PlanItemNoteCategory() {}

    /**
     * Mirrors writeToParcel's sequence exactly; setId updates BaseModel too.
     */
    private PlanItemNoteCategory(Parcel parcel) {
        this();
        setId(parcel.readInt());
        setType(parcel.readString());
        sticky = parcel.readByte() == 1;
        displayAsColumn = parcel.readByte() == 1;
        sequence = parcel.readInt();
        ministryId = parcel.readInt();
        serviceTypeId = parcel.readInt();
        name = parcel.readString();
        excluded = parcel.readByte() == 1;
    }
}
