/*
 * Holds a note on a plan item together with its category name and category id, and carries it as a
 * Parcelable. The parcel holds only the id, category name, note and category id, so type is null
 * on an instance rebuilt from a parcel. copyFrom overwrites every field, including type, from
 * another note.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanItemNote extends BaseModel implements Parcelable {

    private String type;

    private int id;

    private String categoryName;

    private String note;

    private int categoryId;

    public PlanItemNote() {

    }

    /**
     * Reads in the same order writeToParcel writes: id, category name, note, category id.
     */
    private PlanItemNote(Parcel in) {
        this();
        // Uses setId so the BaseModel id is restored along with the local field.
        setId(in.readInt());
        categoryName = in.readString();
        note = in.readString();
        categoryId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(categoryName);
        out.writeString(note);
        out.writeInt(categoryId);
    }

    /**
     * Used by PlanItem's readTypedList to rebuild its planItemNotes list.
     */
    public static final Parcelable.Creator<PlanItemNote> CREATOR
            = new Parcelable.Creator<PlanItemNote>() {
        @Override
        public PlanItemNote createFromParcel(Parcel in) {
            return new PlanItemNote(in);
        }

        @Override
        public PlanItemNote[] newArray(int size) {
            return new PlanItemNote[size];
        }
    };

    /**
     * Copies every field, including type, which the parcel does not carry. It goes through setId
     * and setType so any override logic runs. A null argument throws NullPointerException.
     */
    public void copyFrom(PlanItemNote planItemNote) {
        setId(planItemNote.getId());
        setType(planItemNote.getType());
        categoryName = planItemNote.getCategoryName();
        note = planItemNote.getNote();
        categoryId = planItemNote.getCategoryId();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Keeps the BaseModel id and the local id that getId returns in step.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public void setParent(Parent parent) {
        // do nothing
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PlanItemNote{" +
                "id=" + id +
                ", categoryName='" + categoryName + '\'' +
                ", note='" + note + '\'' +
                ", categoryId=" + categoryId +
                '}';
    }
}
