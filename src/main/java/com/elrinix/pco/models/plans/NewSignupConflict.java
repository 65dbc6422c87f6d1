/*
 * Holds a name and a conflict description for a new signup, and is not a BaseModel. It can be
 * passed through an Android Parcel: writeToParcel writes name then conflict, and the private
 * Parcel constructor, reached through CREATOR, reads them back in that order. There are no
 * getters, and toString shows only the conflict.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

public class NewSignupConflict implements Parcelable {
    private String name;
    private String conflict;

    public NewSignupConflict() {
        super();
    }

    /**
     * Reads name before conflict, which is the order writeToParcel uses; swapping either side
     * swaps the two strings.
     */
    private NewSignupConflict(Parcel in) {
        this();
        name = in.readString();
        conflict = in.readString();
    }

    public void setConflict(String conflict) {
        this.conflict = conflict;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only the conflict is printed; the name is left out.
     */
    @Override
    public String toString() {
        return "NewSignupConflict{" +
                "conflict='" + conflict + '\'' +
                '}';
    }

    @Override
    public int describeContents() { return 0; }

    public static final Parcelable.Creator<NewSignupConflict> CREATOR =
            new Parcelable.Creator<NewSignupConflict>() {
                public NewSignupConflict createFromParcel(Parcel in) {
                    return new NewSignupConflict(in);
                }

                public NewSignupConflict[] newArray(int size) {
                    return new NewSignupConflict[size];
                }
            };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(conflict);
    }
}
