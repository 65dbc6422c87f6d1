/*
 * Holds one note attached to a plan, with its category name, sequence and id, and moves it between
 * Android components as a Parcelable. Its plan id has no setter of its own: it comes from
 * setParent, which copies the parent's id, or directly from a Parcel. The private Parcel
 * constructor must read fields in the same order writeToParcel writes them.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanNote extends BaseModel implements Parcelable {

    private int id;
    private String type;

    private String categoryName;
    private int categorySequence;
    private String note;
    private int planId;
    private int categoryId;

    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategorySequence() {
        return categorySequence;
    }

    public String getNote() {
        return note;
    }

    public int getPlanId() {
        return planId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Sends the id to BaseModel as well as keeping the local copy that getId and writeToParcel
     * use.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategorySequence(int categorySequence) {
        this.categorySequence = categorySequence;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Takes planId from the parent's id. A null parent throws NullPointerException here, so the
     * owning plan has to be passed.
     */
    @Override
    public void setParent(Parent parent) {
        this.planId = parent.getId();
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String toString() {
        return "PlanNote{" +
                "id=" + id +
                ", categoryName='" + categoryName + '\'' +
                ", categorySequence=" + categorySequence +
                ", note='" + note + '\'' +
                ", planId=" + planId +
                ", categoryId=" + categoryId +
                '}';
    }

    /*
     * Parcelable implementation
     */

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PlanNote> CREATOR = new Parcelable.Creator<PlanNote>() {
        public PlanNote createFromParcel(Parcel in) {
            return new PlanNote(in);
        }
        public PlanNote[] newArray(int size) {
            return new PlanNote[size];
        }
    };

    public PlanNote () {
    }

    private PlanNote(Parcel in) {
        this();
        setId(in.readInt());
        setType(in.readString());
        setCategoryName(in.readString());
        setCategorySequence(in.readInt());
        setNote(in.readString());
        // Assigned directly because setParent needs a Parent object and there is no int setter for
        // planId. This read sits between note and categoryId to match writeToParcel.
        planId = in.readInt();
        setCategoryId(in.readInt());
   }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes id, type, categoryName, categorySequence, note, planId and categoryId, and the
        // constructor above reads them back in this order.
        parcel.writeInt(getId());
        parcel.writeString(getType());
        parcel.writeString(getCategoryName());
        parcel.writeInt(getCategorySequence());
        parcel.writeString(getNote());
        parcel.writeInt(getPlanId());
        parcel.writeInt(getCategoryId());
    }
}
