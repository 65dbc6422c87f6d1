/*
 * Carries an acceptance of a schedule: a reason, a list of PlanTime entries and a parentId taken
 * from setParent. It implements Parcelable. The times cross the parcel as a typed list read with
 * PlanTime.CREATOR, so each time's transient flags travel with it. reason and planTimes have
 * getters only, so callers change the times by editing the returned list.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAccept extends BaseModel implements Parcelable {

    private int id;
    private String type;
    private int parentId;
    private String reason;
    private List<PlanTime> planTimes = new ArrayList<>();

    /**
     * Keeps the id in this class's field, which getId returns and writeToParcel sends.
     */
    @Override
    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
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
     * Copies the parent's id into parentId; the parent must not be null.
     */
    @Override
    public void setParent(Parent parent) {
        this.parentId = parent.getId();
    }

    public String getReason() {
        return reason;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public List<PlanTime> getPlanTimes() {
        return planTimes;
    }

    @Override
    public String toString() {
        return "ScheduleAccept{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", parentId=" + parentId +
                ", reason='" + reason + '\'' +
                ", planTimes=" + planTimes +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeInt(this.parentId);
        dest.writeString(this.reason);
        // writeTypedList writes each PlanTime through its own writeToParcel without class names,
        // so the reader must supply the element type.
        dest.writeTypedList(this.planTimes);
    }

    public ScheduleAccept() {
    }

    private ScheduleAccept(Parcel in) {
        this();
        // Fields are read in write order; the id comes first here, just as it is written first.
        setId(in.readInt());
        this.type = in.readString();
        this.parentId = in.readInt();
        this.reason = in.readString();
        // Fills the initialized list using PlanTime.CREATOR, matching the writeTypedList call
        // above.
        in.readTypedList(this.planTimes, PlanTime.CREATOR);
    }

    public static final Parcelable.Creator<ScheduleAccept> CREATOR = new Parcelable.Creator<ScheduleAccept>() {
        @Override
        public ScheduleAccept createFromParcel(Parcel source) {
            return new ScheduleAccept(source);
        }

        @Override
        public ScheduleAccept[] newArray(int size) {
            return new ScheduleAccept[size];
        }
    };
}
