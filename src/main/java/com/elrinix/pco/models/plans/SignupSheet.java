/*
 * Holds one signup sheet entry: text fields for its type, times, group, position, sort date,
 * category and title, plus int ids for the plan, category position, category and parent. Its id is
 * a string, so the String overload of setId is overridden and isIdAString answers true. setParent
 * records only the parent's id. Instances travel as Parcelables, with writeToParcel and the
 * private Parcel constructor sharing one fixed field order and CREATOR linking the two.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class SignupSheet extends BaseModel implements Parcelable {

    /**
     * String id. setId stores it both here and in the base class.
     */
    private String id;
    private String type;
    private String displayTimes;
    private String groupKey;
    private String positionName;
    private String sortDate;
    /**
     * Parcelled last, after parentId, and read back from that same position.
     */
    private int sortIndex;
    private String categoryName;
    private String title;
    private int planId;
    private int categoryPositionId;
    private int categoryId;

    /**
     * Filled only by setParent or from a parcel, never by the other setters. It holds whatever
     * Parent.getId returns.
     */
    private int parentId;

    public SignupSheet() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryPositionId() { return categoryPositionId; }

    public String getDisplayTimes() {
        return displayTimes;
    }


    public String getGroupKey() {
        return groupKey;
    }


    public int getPlanId() {
        return planId;
    }


    public String getPositionName() {
        return positionName;
    }

    public String getSortDate() {
        return sortDate;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Returning true marks this model's id as a string, matching the String setId override below.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }


    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryPositionId(int categoryPositionId) {
        this.categoryPositionId = categoryPositionId;
    }

    public void setDisplayTimes(String displayTimes) {
        this.displayTimes = displayTimes;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    @Override
    public void setId(String id) {
        // Passes the id up to the base class before keeping the local copy, so both hold the same
        // string.
        super.setId(id);
        this.id = id;
    }

    /**
     * Stores only the parent's id, not its type. A null parent throws NullPointerException.
     */
    @Override
    public void setParent(Parent parent) {
        this.parentId = parent.getId();
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }


    public void setSortDate(String sortDate) {
        this.sortDate = sortDate;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SignupSheet{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", displayTimes='" + displayTimes + '\'' +
                ", groupKey='" + groupKey + '\'' +
                ", positionName='" + positionName + '\'' +
                ", sortDate='" + sortDate + '\'' +
                ", sortIndex=" + sortIndex +
                ", categoryName='" + categoryName + '\'' +
                ", title='" + title + '\'' +
                ", planId=" + planId +
                ", categoryPositionId=" + categoryPositionId +
                ", categoryId=" + categoryId +
                ", parentId=" + parentId +
                '}';
    }

    /**
     * Required by Parcelable. Android calls createFromParcel with a parcel laid out by
     * writeToParcel.
     */
    public static final Creator<SignupSheet> CREATOR = new Creator<SignupSheet>() {
        public SignupSheet createFromParcel(Parcel in) {
            return new SignupSheet(in);
        }

        public SignupSheet[] newArray(int size) {
            return new SignupSheet[size];
        }
    };

    /**
     * Positional layout: the string fields first, then the five ints. The private constructor has
     * to read the same sequence, and changing one side alone scrambles every value after the
     * change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(displayTimes);
        dest.writeString(groupKey);
        dest.writeString(positionName);
        dest.writeString(sortDate);
        dest.writeString(categoryName);
        dest.writeString(title);
        dest.writeInt(planId);
        dest.writeInt(categoryPositionId);
        dest.writeInt(categoryId);
        dest.writeInt(parentId);
        dest.writeInt(sortIndex);
    }

    /**
     * this() runs the empty constructor first. The id goes through setId so BaseModel also
     * receives the string read from the parcel.
     */
    private SignupSheet(Parcel in) {
        this();
        setId(in.readString());
        type = in.readString();
        displayTimes = in.readString();
        groupKey = in.readString();
        positionName = in.readString();
        sortDate = in.readString();
        categoryName = in.readString();
        title = in.readString();
        // The ints follow the eight strings in this exact order: planId, categoryPositionId,
        // categoryId, parentId, sortIndex.
        planId = in.readInt();
        categoryPositionId = in.readInt();
        categoryId = in.readInt();
        parentId = in.readInt();
        sortIndex = in.readInt();
    }

}
