/*
 * Value object holding an attachment id and its key override string, which the SQLite helper reads
 * from and writes to the overrides table. It is Parcelable, so it can be passed between Android
 * components: writeToParcel writes both strings and the private Parcel constructor reads them
 * back.
 */
package com.elrinix.musicstand.persistence.transposableattachmentoverrides;

import android.os.Parcel;
import android.os.Parcelable;

public class TransposableAttachmentKeyOverride implements Parcelable {

    private String attachmentId;

    private String overrideValue;

    /**
     * Used by the platform to rebuild instances from a Parcel through the private constructor.
     */
    public static final Creator<TransposableAttachmentKeyOverride> CREATOR = new Creator<TransposableAttachmentKeyOverride>() {
        @Override
        public TransposableAttachmentKeyOverride createFromParcel(Parcel in) {
            return new TransposableAttachmentKeyOverride(in);
        }

        @Override
        public TransposableAttachmentKeyOverride[] newArray(int size) {
            return new TransposableAttachmentKeyOverride[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getOverrideValue() {
        return overrideValue;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setOverrideValue(String overrideValue) {
        this.overrideValue = overrideValue;
    }

    @Override
    public String toString() {
        return "TransposableAttachmentKeyOverride{" +
                "attachmentId='" + attachmentId + '\'' +
                ", overrideValue='" + overrideValue + '\'' +
                '}';
    }

    /**
     * Write order must match the read order in the Parcel constructor, attachmentId before
     * overrideValue, or the fields are swapped on unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachmentId);
        dest.writeString(overrideValue);
    }

    private TransposableAttachmentKeyOverride(Parcel in) {
        this();
        attachmentId = in.readString();
        overrideValue = in.readString();
    }

    public TransposableAttachmentKeyOverride() { }
}
