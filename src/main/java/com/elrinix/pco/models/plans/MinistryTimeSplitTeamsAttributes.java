/*
 * Describes one team's split assignment for a time: the team id, an assignedTo string and the
 * regular service times it includes, under an int id. setParent takes timeId from the parent's id,
 * and copyFrom overwrites every field from another instance. The object travels as a Parcelable:
 * writeToParcel and the private Parcel constructor share one fixed field order.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class MinistryTimeSplitTeamsAttributes extends BaseModel implements Parcelable {
    private int timeId;

    private String assignedTo;
    /**
     * Created once per instance; the Parcel constructor and copyFrom fill this same list in place
     * instead of replacing it.
     */
    private List<Integer> includedRegularServiceTimes = new ArrayList<>();
    private int teamId;
    private int id;
    private String type;

    public MinistryTimeSplitTeamsAttributes() {
        super();
    }

    /**
     * Reads id, type, timeId, teamId, assignedTo, then the list, which is the order writeToParcel
     * writes them. readList appends into the empty list created at construction.
     */
    private MinistryTimeSplitTeamsAttributes(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
        timeId = in.readInt();
        teamId = in.readInt();
        assignedTo = in.readString();
        in.readList(includedRegularServiceTimes, Integer.class.getClassLoader());
    }

    /**
     * Overwrites all six fields from mtstAttr, which must not be null. The list is cleared and
     * refilled rather than assigned, so the two objects do not end up sharing one list. For
     * example, copying a source with times [1, 2] onto a target holding [5] leaves the target with
     * [1, 2].
     */
    public void copyFrom(MinistryTimeSplitTeamsAttributes mtstAttr) {
        setId(mtstAttr.getId());
        type = mtstAttr.getType();
        timeId = mtstAttr.getTimeId();
        teamId = mtstAttr.getTeamId();
        assignedTo = mtstAttr.getAssignedTo();
        includedRegularServiceTimes.clear();
        includedRegularServiceTimes.addAll(mtstAttr.getIncludedRegularServiceTimes());
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the live list, so callers' changes show up in copyFrom sources and in writeToParcel.
     */
    public List<Integer> getIncludedRegularServiceTimes() {
        return includedRegularServiceTimes;
    }

    public int getTeamId() {
        return teamId;
    }

    public int getTimeId() {
        return timeId;
    }

    public String getType() {
        return type;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }


    /**
     * The parent's id becomes timeId; a null parent throws NullPointerException.
     */
    public void setParent(Parent parent) {
        timeId = parent.getId();
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MinistryTimeSplitTeamsAttributes{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", timeId=" + timeId +
                ", teamId=" + teamId +
                ", assignedTo='" + assignedTo + '\'' +
                ", includedRegularServiceTimes=" + includedRegularServiceTimes +
                '}';
    }

    public static final Parcelable.Creator<MinistryTimeSplitTeamsAttributes> CREATOR =
            new Parcelable.Creator<MinistryTimeSplitTeamsAttributes>() {
                public MinistryTimeSplitTeamsAttributes createFromParcel(Parcel in) {
                    return new MinistryTimeSplitTeamsAttributes(in);
                }

                public MinistryTimeSplitTeamsAttributes[] newArray(int size) {
                    return new MinistryTimeSplitTeamsAttributes[size];
                }
            };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(type);

        out.writeInt(timeId);
        out.writeInt(teamId);
        out.writeString(assignedTo);
        // writeList, paired with readList and the Integer class loader on the read side.
        out.writeList(includedRegularServiceTimes);
    }
}
