/*
 * Holds one plan item time record as eight plain fields and carries it between Android components
 * as a Parcelable. Values arrive through setters: one at a time, from another instance via
 * copyFrom, or from a Parcel through CREATOR and the private constructor. writeToParcel and that
 * constructor must handle the fields in the same order, or the round trip breaks. setParent
 * ignores its argument, so this model keeps no link to a parent object.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanItemTime extends BaseModel implements Parcelable {

    private int id;
    private String type;
    private String liveStart;
    private int planItemId;
    private String liveEnd;
    private int planId;
    private boolean exclude;
    private int timeId;

    /**
     * Copies every field of the given instance through the setters, so the id also reaches
     * BaseModel via setId. A null argument throws NullPointerException on the first getter call.
     */
    public void copyFrom(PlanItemTime planItemTime) {
        setId(planItemTime.getId());
        setType(planItemTime.getType());
        setLiveStart(planItemTime.getLiveStart());
        setPlanItemId(planItemTime.getPlanItemId());
        setLiveEnd(planItemTime.getLiveEnd());
        setPlanId(planItemTime.getPlanId());
        setExclude(planItemTime.isExclude());
        setTimeId(planItemTime.getTimeId());
    }

    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getLiveStart() {
        return liveStart;
    }

    public int getPlanItemId() {
        return planItemId;
    }

    public String getLiveEnd() {
        return liveEnd;
    }

    public int getPlanId() {
        return planId;
    }

    public boolean isExclude() {
        return exclude;
    }

    public int getTimeId() {
        return timeId;
    }

    /**
     * Passes the id up to BaseModel and also keeps the local copy that getId and writeToParcel
     * read, so both stay equal whenever ids are set through this method.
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

    /**
     * Ignores the parent, so planId and planItemId come only from their own setters, from copyFrom
     * or from a Parcel.
     */
    @Override
    public void setParent(Parent parent) {
        // empty
    }

    public void setLiveStart(String liveStart) {
        this.liveStart = liveStart;
    }

    public void setPlanItemId(int planItemId) {
        this.planItemId = planItemId;
    }

    public void setLiveEnd(String liveEnd) {
        this.liveEnd = liveEnd;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    @Override
    public String toString() {
        return "PlanItemTime{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", liveStart='" + liveStart + '\'' +
                ", planItemId=" + planItemId +
                ", liveEnd='" + liveEnd + '\'' +
                ", planId=" + planId +
                ", exclude=" + exclude +
                ", timeId=" + timeId +
                '}';
    }

    /*
     * Parcelable implementation
     */

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PlanItemTime> CREATOR = new Parcelable.Creator<PlanItemTime>() {
        public PlanItemTime createFromParcel(Parcel in) {
            return new PlanItemTime(in);
        }
        public PlanItemTime[] newArray(int size) {
            return new PlanItemTime[size];
        }
    };

    public PlanItemTime () {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: id, type, liveStart,
     * planItemId, liveEnd, planId, exclude, timeId. Adding a field means inserting it at the same
     * position in both methods.
     */
    private PlanItemTime(Parcel in) {
        this();
        setId(in.readInt());
        setType(in.readString());
        setLiveStart(in.readString());
        setPlanItemId(in.readInt());
        setLiveEnd(in.readString());
        setPlanId(in.readInt());
        // exclude travels as one byte, 1 for true and 0 for false, matching the write below.
        setExclude(in.readByte() == 1);
        setTimeId(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(getId());
        parcel.writeString(getType());
        parcel.writeString(getLiveStart());
        parcel.writeInt(getPlanItemId());
        parcel.writeString(getLiveEnd());
        parcel.writeInt(getPlanId());
        parcel.writeByte((byte) (isExclude() ? 1 : 0));
        parcel.writeInt(getTimeId());
    }
}
