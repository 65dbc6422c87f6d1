/*
 * Carries one e-mail entry keyed by a String id, with a has-email flag, a name and the owning
 * Person, and flattens it into an Android Parcel. writeToParcel and the private Parcel constructor
 * share one field order: type, id, flag, name, then the person. CREATOR calls that constructor.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PersonEmail extends BaseModel implements Parcelable {
    private String id;

    private String type;
    private boolean hasEmail;
    private String name;
    private Person person;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Returns true to match the String id this class stores through setId(String).
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public void setHasEmail(boolean hasEmail) {
        this.hasEmail = hasEmail;
    }

    /**
     * Forwards the id to the superclass as well as keeping it here, so assign it through this
     * method, as the Parcel constructor does.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setParent(Parent parent) {

    }

    public void setPerson(Person person) {
        this.person = person;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PersonEmail{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", hasEmail=" + hasEmail +
                ", name='" + name + '\'' +
                ", person=" + person +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(id);
        // hasEmail goes out as 1 or 0; only 1 reads back as true.
        parcel.writeByte((byte) (hasEmail ? 1 : 0));
        parcel.writeString(name);
        // The whole Person is nested, so its own writeToParcel runs here and Person.CREATOR
        // rebuilds it on read; a null person is written as null.
        parcel.writeParcelable(person, i);
    }

    public PersonEmail() {
    }

    private PersonEmail(Parcel in){
        this();
        this.type = in.readString();
        setId(in.readString());
        this.hasEmail = in.readByte() == 1;
        this.name = in.readString();
        this.person = in.readParcelable(Person.class.getClassLoader());
    }

    public static final Parcelable.Creator<PersonEmail> CREATOR = new Parcelable.Creator<PersonEmail>() {
        @Override
        public PersonEmail createFromParcel(Parcel parcel) {
            return new PersonEmail(parcel);
        }

        @Override
        public PersonEmail[] newArray(int i) {
            return new PersonEmail[i];
        }
    };
}
