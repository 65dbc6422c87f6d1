/*
 * Carries a decline of a schedule, with a reason and a parentId copied from setParent. It
 * implements Parcelable, but the parcel holds only the reason string, so writeToParcel and the
 * Parcel constructor each handle that one field.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class ScheduleDecline extends BaseModel implements Parcelable {

    private int id;
    private String type;
    private int parentId;
    private String reason;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Needs a non-null parent; it stores that parent's id as parentId.
     */
    @Override
    public void setParent(Parent parent) {
        this.parentId = parent.getId();
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "ScheduleDecline{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", parentId=" + parentId +
                ", reason='" + reason + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the reason is written, so an instance rebuilt from the parcel has id 0, type null
        // and parentId 0.
        dest.writeString(this.reason);
    }

    public ScheduleDecline() {
    }

    /**
     * Reads the single string written by writeToParcel.
     */
    private ScheduleDecline(Parcel in) {
        this();
        this.reason = in.readString();
    }

    /**
     * Android's factory for rebuilding declines; newArray only allocates.
     */
    public static final Parcelable.Creator<ScheduleDecline> CREATOR = new Parcelable.Creator<ScheduleDecline>() {
        @Override
        public ScheduleDecline createFromParcel(Parcel source) {
            return new ScheduleDecline(source);
        }

        @Override
        public ScheduleDecline[] newArray(int size) {
            return new ScheduleDecline[size];
        }
    };
}
