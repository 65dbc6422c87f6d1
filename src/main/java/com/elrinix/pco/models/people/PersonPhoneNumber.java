/*
 * Carries one phone entry keyed by a String id, with a has-number flag, a name, first and last
 * name, the number and the owning Person, and moves it through an Android Parcel. writeToParcel
 * and the private Parcel constructor keep the same order: type, id, flag, name, first name, last
 * name, number, then the person. CREATOR hands a Parcel to that constructor, and setId keeps the
 * superclass's id in step with the local one.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PersonPhoneNumber extends BaseModel implements Parcelable {
    private String id;

    private String type;
    private boolean hasPhoneNumber;
    private String name;
    private String firstName;
    private String lastName;
    private String phoneNumber;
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

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    /**
     * Assigning here also updates the superclass's id; the Parcel constructor goes through this
     * method for that reason.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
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

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PersonPhoneNumber{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", hasPhoneNumber=" + hasPhoneNumber +
                ", name='" + name + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", person=" + person +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(id);
        // Stored as 1 or 0; only 1 reads back as true.
        parcel.writeByte((byte) (hasPhoneNumber ? 1 : 0));
        parcel.writeString(name);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(phoneNumber);
        // The nested Person is flattened in its own field order and rebuilt through
        // Person.CREATOR; a null person is written as null.
        parcel.writeParcelable(person, i);
    }

    public PersonPhoneNumber() {
    }

    /**
     * Mirrors writeToParcel field for field; a change in order on one side would shift every later
     * value, so a name could land in firstName.
     */
    private PersonPhoneNumber(Parcel in){
        this();
        this.type = in.readString();
        setId(in.readString());
        this.hasPhoneNumber = in.readByte() == 1;
        this.name = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.phoneNumber = in.readString();
        this.person = in.readParcelable(Person.class.getClassLoader());
    }

    /**
     * Android's Parcel code calls createFromParcel to rebuild an entry; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<PersonPhoneNumber> CREATOR = new Parcelable.Creator<PersonPhoneNumber>() {
        @Override
        public PersonPhoneNumber createFromParcel(Parcel parcel) {
            return new PersonPhoneNumber(parcel);
        }

        @Override
        public PersonPhoneNumber[] newArray(int i) {
            return new PersonPhoneNumber[i];
        }
    };
}
