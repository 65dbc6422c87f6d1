/*
 * Holds a page's zoom and its X/Y offsets, keyed by an attachment id, as a Parcelable so it can be
 * passed through a Bundle or Intent. writeToParcel writes the string and then three floats. The
 * Parcel constructor reads them back in exactly that order, so the two must be changed together.
 */
package com.elrinix.musicstand.pageview.zooming;

import android.os.Parcel;
import android.os.Parcelable;

public class ZoomInfoHolder implements Parcelable {

    /**
     * Used only through CREATOR. The reads must match the order in writeToParcel, or values land
     * in the wrong fields.
     */
    private ZoomInfoHolder(Parcel in) {
        this();
        attachmentId = in.readString();
        zoom = in.readFloat();
        offsetXPercentage = in.readFloat();
        offsetYPercentage = in.readFloat();
    }

    public String attachmentId;
    public float zoom;
    public float offsetXPercentage;
    public float offsetYPercentage;

    public ZoomInfoHolder() {

    }

    public ZoomInfoHolder(String attachmentId, float zoom, float offsetXPercentage, float offsetYPercentage) {
        this.attachmentId = attachmentId;
        this.zoom = zoom;
        this.offsetXPercentage = offsetXPercentage;
        this.offsetYPercentage = offsetYPercentage;
    }

    public static final Parcelable.Creator<ZoomInfoHolder> CREATOR = new Parcelable.Creator<ZoomInfoHolder>() {

        public ZoomInfoHolder createFromParcel(Parcel in) {
            return new ZoomInfoHolder(in);
        }

        public ZoomInfoHolder[] newArray(int size) {
            return new ZoomInfoHolder[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(attachmentId);
        out.writeFloat(zoom);
        out.writeFloat(offsetXPercentage);
        out.writeFloat(offsetYPercentage);
    }
}
