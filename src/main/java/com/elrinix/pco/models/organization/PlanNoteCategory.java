/*
 * Represents a plan note category with a sequence, a name and the ministry id taken from its
 * parent, and carries it through a Parcel. setId, which the Parcel constructor also uses, keeps
 * the BaseModel id equal to the local one.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanNoteCategory extends BaseModel implements Parcelable {

    private int id;

    private String type;

    private int sequence;

    private int ministryId;

    private String name;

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
     * Records the parent's id as the ministry id; parent must be non-null or getId throws
     * NullPointerException.
     */
    public void setParent(Parent parent) {
        ministryId = parent.getId();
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

    /**
     * Leaves type out of the text, although type is parceled.
     */
    @Override
    public String toString() {
        return "PlanNoteCategory{" +
                "id=" + id +
                ", sequence=" + sequence +
                ", name='" + name + '\'' +
                ", ministryId=" + ministryId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // name is written before ministryId, and the private constructor reads them in that same
        // order.
        parcel.writeInt(id);
        parcel.writeString(type);
        parcel.writeInt(sequence);
        parcel.writeString(name);
        parcel.writeInt(ministryId);
    }

    public static final Parcelable.Creator<PlanNoteCategory> CREATOR = new Parcelable.Creator<PlanNoteCategory>() {
        @Override
        public PlanNoteCategory createFromParcel(Parcel parcel) {
            return new PlanNoteCategory(parcel);
        }

        @Override
        public PlanNoteCategory[] newArray(int size) {
            return new PlanNoteCategory[size];
        }
    };

    public PlanNoteCategory() {}

    /**
     * Reads values in writeToParcel's order; a new field must be added at matching positions in
     * both methods.
     */
    private PlanNoteCategory(Parcel parcel) {
        this();
        setId(parcel.readInt());
        setType(parcel.readString());
        sequence = parcel.readInt();
        name = parcel.readString();
        ministryId = parcel.readInt();
    }
}
