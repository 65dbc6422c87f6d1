/*
 * Models one position slot on a plan, with its category details, quantity, time id and owning plan
 * id, and implements Parcelable. Here the id is an int: setId forwards it to BaseModel and keeps
 * the copy that getId returns. setParent is the only way besides parcelling to fill planId, since
 * planId has no setter. Parcel writing and reading share one fixed field order that both sides
 * must keep.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanPosition extends BaseModel implements Parcelable {

    private String categoryScheduleTo;
    private String position;
    private int quantity;
    private int categoryId;
    private int id;
    private String type;
    private String categoryName;
    private int planId;
    private int categorySequence;
    private int timeId;
    private int categoryPositionId;

    public PlanPosition() {
    }

    /**
     * Sends the id to BaseModel and keeps a local copy, so both always agree after this call.
     */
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
     * Takes the plan id from the parent. For example, a parent whose getId() returns 42 leaves
     * getPlanId() returning 42. A null parent throws NullPointerException.
     */
    @Override
    public void setParent(Parent parent) {
        this.planId = parent.getId();
    }

    public String getCategoryScheduleTo() {
        return categoryScheduleTo;
    }

    public void setCategoryScheduleTo(String categoryScheduleTo) {
        this.categoryScheduleTo = categoryScheduleTo;
    }
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getCategoryPositionId() {
        return categoryPositionId;
    }

    public void setCategoryPositionId(int categoryPositionId) {
        this.categoryPositionId = categoryPositionId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Returns the local copy written by setId; it reads 0 until setId or the parcel constructor
     * runs.
     */
    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getPlanId() {
        return planId;
    }

    public int getCategorySequence() {
        return categorySequence;
    }

    public void setCategorySequence(int categorySequence) {
        this.categorySequence = categorySequence;
    }

    public int getTimeId() {
        return timeId;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    @Override
    public String toString() {
        return "PlanPosition [categoryScheduleTo=" + categoryScheduleTo
                + ", position=" + position + ", quantity=" + quantity
                + ", categoryId=" + categoryId + ", id=" + id
                + ", categoryName=" + categoryName + ", planId=" + planId
                + ", categorySequence=" + categorySequence + ", timeId="
                + timeId + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire layout: two strings, two ints, the id, then the rest. A new field
        // must be added at the same position here and in the Parcel constructor, or every field
        // after it is read from the wrong bytes.
        dest.writeString(this.categoryScheduleTo);
        dest.writeString(this.position);
        dest.writeInt(this.quantity);
        dest.writeInt(this.categoryId);
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.categoryName);
        dest.writeInt(this.planId);
        dest.writeInt(this.categorySequence);
        dest.writeInt(this.timeId);
        dest.writeInt(this.categoryPositionId);
    }

    /**
     * Reads back in exactly the write order; the id goes through setId so BaseModel also receives
     * it.
     */
    private PlanPosition(Parcel in) {
        this();
        this.categoryScheduleTo = in.readString();
        this.position = in.readString();
        this.quantity = in.readInt();
        this.categoryId = in.readInt();
        this.setId(in.readInt());
        this.type = in.readString();
        this.categoryName = in.readString();
        // planId is restored straight from the parcel, so a rebuilt position keeps its plan
        // without setParent being called again.
        this.planId = in.readInt();
        this.categorySequence = in.readInt();
        this.timeId = in.readInt();
        this.categoryPositionId = in.readInt();
    }

    /**
     * Used by Android to rebuild positions; newArray only allocates.
     */
    public static final Parcelable.Creator<PlanPosition> CREATOR = new Parcelable.Creator<PlanPosition>() {
        @Override
        public PlanPosition createFromParcel(Parcel source) {
            return new PlanPosition(source);
        }

        @Override
        public PlanPosition[] newArray(int size) {
            return new PlanPosition[size];
        }
    };
}
