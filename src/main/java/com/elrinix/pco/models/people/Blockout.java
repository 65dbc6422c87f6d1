/*
 * Represents a blockout for a person: start and end, reason, repeat settings, a sharing flag and
 * timestamps, held as strings, ints or a boolean. It extends BaseModel; setId keeps BaseModel's id
 * in step with its own field, and setParent assigns the parent's id to personId.
 * AvailabilityConflict.createFromBlockout reads every getter here to build a conflict, so the two
 * classes carry the same seventeen fields. writeToParcel and the private Parcel constructor handle
 * those fields in a single shared order, and CREATOR is the entry point Android uses to rebuild
 * them.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class Blockout extends BaseModel implements Parcelable {

    /**
     * Returned through the getType override and copied into AvailabilityConflict by
     * createFromBlockout.
     */
    private String type;

    private int id;
    private int personId;
    private int organizationId;
    private String createdAt;
    private String description;
    private String endsAt;
    private String reason;
    private String repeatFrequency;
    private String repeatInterval;
    private String repeatPeriod;
    private String repeatUntil;
    /**
     * Kept as one opaque string; nothing in this class interprets it.
     */
    private String settings;
    private boolean share;
    private String startsAt;
    private String timeZone;
    private String updatedAt;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public int getId() {
        return id;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public int getPersonId() {
        return personId;
    }

    public String getReason() {
        return reason;
    }

    public String getRepeatFrequency() {
        return repeatFrequency;
    }

    public String getRepeatInterval() {
        return repeatInterval;
    }

    public String getRepeatPeriod() {
        return repeatPeriod;
    }

    public String getRepeatUntil() {
        return repeatUntil;
    }

    public String getSettings() {
        return settings;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public String getTimeZone() {
        return timeZone;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isShare() {
        return share;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    /**
     * Passes the id to BaseModel before storing it locally so both copies match; the Parcel
     * constructor takes this path too.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * Stores only the parent's id as personId, replacing any earlier value; passing null throws
     * NullPointerException.
     */
    @Override
    public void setParent(Parent parent) {
        this.personId = parent.getId();
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRepeatFrequency(String repeatFrequency) {
        this.repeatFrequency = repeatFrequency;
    }

    public void setRepeatInterval(String repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public void setRepeatPeriod(String repeatPeriod) {
        this.repeatPeriod = repeatPeriod;
    }

    public void setRepeatUntil(String repeatUntil) {
        this.repeatUntil = repeatUntil;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Prints every field; unset strings appear as 'null'.
     */
    @Override
    public String toString() {
        return "Blockout{" +
                "type='" + type + '\'' +
                ", id=" + id +
                ", personId=" + personId +
                ", organizationId=" + organizationId +
                ", createdAt='" + createdAt + '\'' +
                ", description='" + description + '\'' +
                ", endsAt='" + endsAt + '\'' +
                ", reason='" + reason + '\'' +
                ", repeatFrequency='" + repeatFrequency + '\'' +
                ", repeatInterval='" + repeatInterval + '\'' +
                ", repeatPeriod='" + repeatPeriod + '\'' +
                ", repeatUntil='" + repeatUntil + '\'' +
                ", settings='" + settings + '\'' +
                ", share=" + share +
                ", startsAt='" + startsAt + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }

    /**
     * The seventeen writes must keep the same order and types as the reads in the private
     * constructor, and any field added to the class must be added to both sides; share is written
     * as byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeInt(this.id);
        dest.writeInt(this.personId);
        dest.writeInt(this.organizationId);
        dest.writeString(this.createdAt);
        dest.writeString(this.description);
        dest.writeString(this.endsAt);
        dest.writeString(this.reason);
        dest.writeString(this.repeatFrequency);
        dest.writeString(this.repeatInterval);
        dest.writeString(this.repeatPeriod);
        dest.writeString(this.repeatUntil);
        dest.writeString(this.settings);
        dest.writeByte(this.share ? (byte) 1 : (byte) 0);
        dest.writeString(this.startsAt);
        dest.writeString(this.timeZone);
        dest.writeString(this.updatedAt);
    }

    public Blockout() {
    }

    /**
     * Rebuilds a Blockout from a parcel produced by writeToParcel; this() runs the empty
     * no-argument constructor first, so every field starts at its default.
     */
    private Blockout(Parcel in) {
        this();
        this.type = in.readString();
        // Goes through setId so BaseModel also gets the restored id, just as it would for an
        // object whose id was set directly.
        this.setId(in.readInt());
        this.personId = in.readInt();
        this.organizationId = in.readInt();
        this.createdAt = in.readString();
        this.description = in.readString();
        this.endsAt = in.readString();
        this.reason = in.readString();
        this.repeatFrequency = in.readString();
        this.repeatInterval = in.readString();
        this.repeatPeriod = in.readString();
        this.repeatUntil = in.readString();
        this.settings = in.readString();
        // Only byte 1 maps to true, matching the 1/0 encoding written for share.
        this.share = in.readByte() == 1;
        this.startsAt = in.readString();
        this.timeZone = in.readString();
        this.updatedAt = in.readString();
    }

    /**
     * Android finds this field by its exact name CREATOR; createFromParcel delegates to the
     * private constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Parcelable.Creator<Blockout> CREATOR = new Parcelable.Creator<Blockout>() {
        @Override
        public Blockout createFromParcel(Parcel source) {
            return new Blockout(source);
        }

        @Override
        public Blockout[] newArray(int size) {
            return new Blockout[size];
        }
    };
}
