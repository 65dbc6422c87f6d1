/*
 * Holds conflict details for one plan person, identified by a string id, and moves them between
 * Android components as a Parcelable. It has no getters besides getType, so values leave the
 * object only through toString and writeToParcel. The private Parcel constructor must read type,
 * id, conflictType, globalConflict, message, preferred, lastSchedulePlanId and planPersonId in the
 * order writeToParcel writes them. Unlike the other parcelled plan models here, type comes before
 * id.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanPersonConflictMetadata extends BaseModel implements Parcelable {

    private String type;
    private String id;
    private String conflictType;
    private boolean globalConflict;
    private String message;
    private String preferred;
    private int lastSchedulePlanId;
    private int planPersonId;


    /**
     * Reports a string id to match the setId(String) override below.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setConflictType(String conflictType) {
        this.conflictType =conflictType;
    }

    public void setGlobalConflict(boolean globalConflict) {
       this.globalConflict = globalConflict;
    }

    public void setLastSchedulePlanId(int lastSchedulePlanId) {
        this.lastSchedulePlanId = lastSchedulePlanId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPlanPersonId(int planPersonId) {
        this.planPersonId = planPersonId;
    }

    public void setPreferred(String preferred) {
        this.preferred = preferred;
    }

    /**
     * Stores the string id in BaseModel and in the local field that writeToParcel writes.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Ignores the parent, so planPersonId is set only through setPlanPersonId or from a Parcel.
     */
    @Override
    public void setParent(Parent parent) {
        // n/a
    }

    @Override
    public String toString() {
        return "PlanPersonConflictMetadata{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", conflictType='" + conflictType + '\'' +
                ", globalConflict='" + globalConflict + '\'' +
                ", message='" + message + '\'' +
                ", preferred='" + preferred + '\'' +
                ", lastSchedulePlanId=" + lastSchedulePlanId +
                ", planPersonId=" + planPersonId +
                '}';
    }

    /*
     * Parcelable implementation
     */

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PlanPersonConflictMetadata> CREATOR = new Parcelable.Creator<PlanPersonConflictMetadata>() {
        public PlanPersonConflictMetadata createFromParcel(Parcel in) {
            return new PlanPersonConflictMetadata(in);
        }
        public PlanPersonConflictMetadata[] newArray(int size) {
            return new PlanPersonConflictMetadata[size];
        }
    };

    public PlanPersonConflictMetadata () {
    }

    /**
     * Reads type before id, mirroring writeToParcel. Swapping these two reads would silently
     * exchange the two strings.
     */
    private PlanPersonConflictMetadata(Parcel in) {
        this();
        setType(in.readString());
        setId(in.readString());
        setConflictType(in.readString());
        // globalConflict is stored as one byte, 1 for true and 0 for false.
        setGlobalConflict(in.readByte() == 1);
        setMessage(in.readString());
        setPreferred(in.readString());
        setLastSchedulePlanId(in.readInt());
        setPlanPersonId(in.readInt());
   }

    /**
     * Writes the fields directly rather than through getters, since none exist besides getType.
     * The order must match the constructor above.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(id);
        parcel.writeString(conflictType);
        parcel.writeByte((byte) (globalConflict ? 1 : 0));
        parcel.writeString(message);
        parcel.writeString(preferred);
        parcel.writeInt(lastSchedulePlanId);
        parcel.writeInt(planPersonId);
    }
}
