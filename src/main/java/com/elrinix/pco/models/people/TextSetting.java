/*
 * Holds a person's text-message settings, as a BaseModel with an int id: carrier, display and
 * normalized numbers, and four on/off flags. It can cross Android process or component boundaries
 * as a Parcelable. writeToParcel writes the fields in a fixed order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Each boolean travels
 * as one byte, 1 for true and 0 for false. setParent ignores its argument.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class TextSetting extends BaseModel implements Parcelable {
    private int id;
    private String type;

    private String carrier;
    private String displayNumber;
    private boolean generalEmailsEnabled;
    private String normalizedNumber;

    private boolean remindersEnabled;
    private boolean schedulingRepliesEnabled;
    private boolean schedulingRequestsEnabled;

    public TextSetting() {
        super();
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, type, carrier, displayNumber,
     * generalEmailsEnabled, normalizedNumber, then the three remaining flags. A field added to
     * only one side, or at a different position, misaligns every value read after it. The id goes
     * through setId so that BaseModel receives it too.
     */
    private TextSetting(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
        carrier = in.readString();
        displayNumber = in.readString();
        // Only a byte equal to 1 reads as true; 0 or any other value reads as false.
        generalEmailsEnabled = in.readByte() == 1;
        normalizedNumber = in.readString();
        remindersEnabled = in.readByte() == 1;
        schedulingRepliesEnabled = in.readByte() == 1;
        schedulingRequestsEnabled = in.readByte() == 1;
    }
    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public boolean isGeneralEmailsEnabled() {
        return generalEmailsEnabled;
    }

    public boolean isRemindersEnabled() {
        return remindersEnabled;
    }

    public boolean isSchedulingRepliesEnabled() {
        return schedulingRepliesEnabled;
    }

    public boolean isSchedulingRequestsEnabled() {
        return schedulingRequestsEnabled;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public void setGeneralEmailsEnabled(boolean generalEmailsEnabled) {
        this.generalEmailsEnabled = generalEmailsEnabled;
    }

    /**
     * Passes the id to BaseModel before keeping the local copy that getId and writeToParcel use.
     */
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setNormalizedNumber(String normalizedNumber) {
        this.normalizedNumber = normalizedNumber;
    }

    public void setParent(Parent parent) {
        // noop
    }

    public void setRemindersEnabled(boolean remindersEnabled) {
        this.remindersEnabled = remindersEnabled;
    }

    public void setSchedulingRepliesEnabled(boolean schedulingRepliesEnabled) {
        this.schedulingRepliesEnabled = schedulingRepliesEnabled;
    }

    public void setSchedulingRequestsEnabled(boolean schedulingRequestsEnabled) {
        this.schedulingRequestsEnabled = schedulingRequestsEnabled;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TextSetting{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", carrier='" + carrier + '\'' +
                ", displayNumber='" + displayNumber + '\'' +
                ", generalEmailsEnabled=" + generalEmailsEnabled +
                ", normalizedNumber='" + normalizedNumber + '\'' +
                ", remindersEnabled=" + remindersEnabled +
                ", schedulingRepliesEnabled=" + schedulingRepliesEnabled +
                ", schedulingRequestsEnabled=" + schedulingRequestsEnabled +
                '}';
    }

    /**
     * Android rebuilds a TextSetting from a Parcel through this public static field named CREATOR,
     * which calls the private Parcel constructor.
     */
    public static final Parcelable.Creator<TextSetting> CREATOR =
            new Parcelable.Creator<TextSetting>() {
                public TextSetting createFromParcel(Parcel in) {
                    return new TextSetting(in);
                }

                public TextSetting[] newArray(int size) {
                    return new TextSetting[size];
                }
            };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(type);

        out.writeString(carrier);
        out.writeString(displayNumber);
        // Booleans are written as bytes 1 or 0 to match the == 1 test in the Parcel constructor.
        out.writeByte((byte)(generalEmailsEnabled ? 1 : 0));
        out.writeString(normalizedNumber);

        out.writeByte((byte)(remindersEnabled ? 1 : 0));
        out.writeByte((byte)(schedulingRepliesEnabled ? 1 : 0));
        out.writeByte((byte)(schedulingRequestsEnabled ? 1 : 0));
    }
}
