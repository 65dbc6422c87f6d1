/*
 * Holds one person's availability conflict as plain fields that mirror a Blockout one for one, so
 * a conflict can be built from a blockout and passed between Android components in a Parcel.
 * createFromBlockout copies every field through the setters. writeToParcel and the private Parcel
 * constructor then write and restore the same seventeen fields in one fixed order, and CREATOR
 * calls that constructor when the system unpacks a parcel. It does not extend BaseModel, so id is
 * kept only in its own field.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

public class AvailabilityConflict implements Parcelable {

    /**
     * Written first and read first in the parcel, ahead of the three int ids.
     */
    private String type;
    private int id;
    private int personId;
    private int organizationId;
    /**
     * Timestamps and repeat values are kept as strings; nothing in this class parses or validates
     * them, so any format passes through unchanged.
     */
    private String createdAt;
    private String description;
    private String endsAt;
    private String reason;
    private String repeatFrequency;
    private String repeatInterval;
    private String repeatPeriod;
    private String repeatUntil;
    private String settings;
    /**
     * Carried in the parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean share;
    private String startsAt;
    private String timeZone;
    private String updatedAt;

    /**
     * Copies each of the seventeen fields from the blockout through the matching setter into a new
     * object; string values are shared references, which Java string immutability makes equivalent
     * to copying. A null blockout throws NullPointerException on the first getter call. A field
     * added to Blockout must also be copied here, or it stays at its default of null, 0 or false.
     */
    public static AvailabilityConflict createFromBlockout(Blockout blockout) {
        AvailabilityConflict availabilityConflict = new AvailabilityConflict();
        availabilityConflict.setType(blockout.getType());
        availabilityConflict.setId(blockout.getId());
        availabilityConflict.setPersonId(blockout.getPersonId());
        availabilityConflict.setOrganizationId(blockout.getOrganizationId());
        availabilityConflict.setCreatedAt(blockout.getCreatedAt());
        availabilityConflict.setDescription(blockout.getDescription());
        availabilityConflict.setEndsAt(blockout.getEndsAt());
        availabilityConflict.setReason(blockout.getReason());
        availabilityConflict.setRepeatFrequency(blockout.getRepeatFrequency());
        availabilityConflict.setRepeatInterval(blockout.getRepeatInterval());
        availabilityConflict.setRepeatPeriod(blockout.getRepeatPeriod());
        availabilityConflict.setRepeatUntil(blockout.getRepeatUntil());
        availabilityConflict.setSettings(blockout.getSettings());
        availabilityConflict.setShare(blockout.isShare());
        availabilityConflict.setStartsAt(blockout.getStartsAt());
        availabilityConflict.setTimeZone(blockout.getTimeZone());
        availabilityConflict.setUpdatedAt(blockout.getUpdatedAt());
        return availabilityConflict;
    }

    /**
     * Returns 0 because no field is a file descriptor or other special object that Parcel needs
     * flagged.
     */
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

    public void setId(int id) {
        this.id = id;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Builds a debug string from every field; a null string prints inside the quotes, e.g.
     * description='null'.
     */
    @Override
    public String toString() {
        return "AvailabilityConflict{" +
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
     * Writes the fields in a fixed order that the private Parcel constructor must read back in
     * exactly the same order and types; swapping two lines on only one side shifts every later
     * value onto the wrong field.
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
        // share goes out as byte 1 or 0 rather than as a boolean.
        dest.writeByte(this.share ? (byte) 1 : (byte) 0);
        dest.writeString(this.startsAt);
        dest.writeString(this.timeZone);
        dest.writeString(this.updatedAt);
    }

    /**
     * Needed explicitly: declaring the private Parcel constructor removes the implicit default
     * one, and createFromBlockout relies on new AvailabilityConflict().
     */
    public AvailabilityConflict() {
    }

    /**
     * Reached only through CREATOR; this() leaves every field at its default before each one is
     * overwritten from the parcel.
     */
    private AvailabilityConflict(Parcel in) {
        this();
        this.type = in.readString();
        this.id = in.readInt();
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
        // Only byte 1 reads back as true, so the 1/0 encoding round-trips: true -> 1 -> true,
        // false -> 0 -> false.
        this.share = in.readByte() == 1;
        this.startsAt = in.readString();
        this.timeZone = in.readString();
        this.updatedAt = in.readString();
    }

    /**
     * Android looks up this public static field by the exact name CREATOR to rebuild instances;
     * newArray returns a typed array of the requested size with every slot null.
     */
    public static final Creator<AvailabilityConflict> CREATOR = new Creator<AvailabilityConflict>() {
        @Override
        public AvailabilityConflict createFromParcel(Parcel source) {
            return new AvailabilityConflict(source);
        }

        @Override
        public AvailabilityConflict[] newArray(int size) {
            return new AvailabilityConflict[size];
        }
    };
}
