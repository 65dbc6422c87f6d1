/*
 * Describes one phone number entry for a plan member, with display and split names, the number, a
 * has-number flag and the linked Person and PlanPerson. It implements Parcelable so it can be
 * handed between Android components. writeToParcel and the private Parcel constructor must handle
 * the fields in exactly the same order, because a Parcel is read back by position. CREATOR is the
 * hook Android calls to rebuild instances.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.people.Person;

public class PlanPhoneNumber extends BaseModel implements Parcelable {

    private String type;
    private String id;
    private boolean hasPhoneNumber;
    private String name;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private Person person;
    private PlanPerson planPerson;

    public PlanPhoneNumber() {
    }

    /**
     * Returns true to match the String-typed setId override, so the id is handled as text.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Does nothing; this entry keeps no reference to, or value from, its parent.
     */
    @Override
    public void setParent(Parent parent) {
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }


    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public void setPlanPerson(PlanPerson planPerson) {
        this.planPerson = planPerson;
    }

    @Override
    public String toString() {
        return "PlanPhoneNumber{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", hasPhoneNumber=" + hasPhoneNumber +
                ", name='" + name + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", person=" + person +
                ", planPerson=" + planPerson +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.id);
        // The flag travels as a single byte, 1 for true and 0 for false.
        dest.writeByte(hasPhoneNumber ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.phoneNumber);
        // Each nested object is written through its own parcel code; a null reference goes out as
        // null and comes back as null.
        dest.writeParcelable(this.person, flags);
        dest.writeParcelable(this.planPerson, flags);
    }

    private PlanPhoneNumber(Parcel in) {
        this();
        this.type = in.readString();
        // Goes through setId rather than a plain assignment, so the base class receives the id
        // just as when it is set normally.
        this.setId(in.readString());
        // Any byte other than 1 decodes as false.
        this.hasPhoneNumber = in.readByte() == 1;
        this.name = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.phoneNumber = in.readString();
        // Each nested type is given its own class loader so Android can locate that type's
        // CREATOR.
        this.person = in.readParcelable(Person.class.getClassLoader());
        this.planPerson = in.readParcelable(PlanPerson.class.getClassLoader());
    }

    /**
     * Android's required static factory: createFromParcel delegates to the private constructor,
     * and newArray only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<PlanPhoneNumber> CREATOR = new Parcelable.Creator<PlanPhoneNumber>() {
        @Override
        public PlanPhoneNumber createFromParcel(Parcel source) {
            return new PlanPhoneNumber(source);
        }

        @Override
        public PlanPhoneNumber[] newArray(int size) {
            return new PlanPhoneNumber[size];
        }
    };
}
