/*
 * Holds metadata for a signup sheet: a string id, the parent's id, a start time, a time type and
 * name, an optional PlanTime and a list of NewSignupConflict entries. It is filled through setters
 * and setParent, and passed between components as a Parcelable. Nested objects are written with
 * Android's typed-list and parcelable helpers. writeToParcel and the private Parcel constructor
 * must keep the same field order.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class SignupSheetMetadata extends BaseModel implements Parcelable {

    private String id;
    private String type;
    private int parentId;
    /**
     * Starts as an empty list so the Parcel constructor has a list for readTypedList to fill.
     * setConflicts replaces it with the caller's own list, not a copy.
     */
    private List<NewSignupConflict> conflicts = new ArrayList<>();
    private String startsAt;
    private String timeType;
    private PlanTime planTime;
    private String timeName;

    public SignupSheetMetadata() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public String getTimeName() {
        return timeName;
    }

    public String getTimeType() {
        return timeType;
    }

    @Override
    public String getType() {
        return type;
    }


    public void setConflicts(List<NewSignupConflict> conflicts) {
        this.conflicts = conflicts;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
        // Keeps just the parent's id. A null parent throws NullPointerException.
        this.parentId = parent.getId();
    }

    public void setPlanTime(PlanTime planTime) {
        this.planTime = planTime;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    public void setTimeName(String timeName) {
        this.timeName = timeName;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SignupSheetMetadata{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", parentId=" + parentId +
                ", conflicts=" + conflicts +
                ", startsAt='" + startsAt + '\'' +
                ", timeType='" + timeType + '\'' +
                ", planTime=" + planTime +
                ", timeName='" + timeName + '\'' +
                '}';
    }

    public static final Creator<SignupSheetMetadata> CREATOR = new Creator<SignupSheetMetadata>() {
        public SignupSheetMetadata createFromParcel(Parcel in) {
            return new SignupSheetMetadata(in);
        }

        public SignupSheetMetadata[] newArray(int size) {
            return new SignupSheetMetadata[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeInt(parentId);
        // writeTypedList writes the count and then each conflict through its own writeToParcel.
        // The constructor reverses this with NewSignupConflict.CREATOR at the same position.
        dest.writeTypedList(conflicts);
        dest.writeString(startsAt);
        dest.writeString(timeType);
        // writeParcelable records the class name along with the data. That lets readParcelable
        // rebuild a PlanTime using that class loader, and it returns null when planTime was null.
        dest.writeParcelable(planTime, flags);
        dest.writeString(timeName);
    }

    private SignupSheetMetadata(Parcel in) {
        this();
        setId(in.readString());
        type = in.readString();
        parentId = in.readInt();
        in.readTypedList(conflicts, NewSignupConflict.CREATOR);
        startsAt = in.readString();
        timeType = in.readString();
        planTime = in.readParcelable(PlanTime.class.getClassLoader());
        timeName = in.readString();
    }

}
