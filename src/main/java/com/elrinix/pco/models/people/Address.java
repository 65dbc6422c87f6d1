/*
 * Keeps a postal address as plain strings plus an int id that BaseModel also holds. copyFrom and
 * the Parcel constructor both pass the id through setId, so after either one BaseModel's id and
 * the local id match. The object crosses Android component boundaries as a Parcelable, written as
 * the id followed by six strings in a fixed order.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * A postal address from a person's contact data, stored in the addresses table.
 */
public class Address extends BaseModel implements Parcelable {
    /**
     * Mirror of BaseModel's id; change it only through setId, or the two copies stop matching.
     */
    private int id;

    private String city;
    private String state;
    private String street;
    private String zip;
    private String location;
    private String type;

    /**
     * Copies every field from the other address. The id goes through setId so BaseModel stays in
     * step.
     */
    public void copyFrom(Address address) {
        // The argument must not be null, or this throws NullPointerException. The strings are
        // copied by reference, which is harmless because String is immutable.
        setId(address.getId());
        this.city = address.getCity();
        this.state = address.getState();
        this.street = address.getStreet();
        this.zip = address.getZip();
        this.location = address.getLocation();
        type = address.getType();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCity() {
        return city;
    }

    public int getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getZip() {
        return zip;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Keeps BaseModel's id and this class's id equal.
     */
    @Override
    public void setId(int id) {
        // BaseModel is updated first, then the local field that getId reads.
        super.setId(id);
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Intentionally empty: this model keeps no link to a parent.
     */
    @Override
    public void setParent(Parent parent) {

    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String toString() {
        return "Address{" +
                "id=" + id +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", street='" + street + '\'' +
                ", zip='" + zip + '\'' +
                ", location='" + location + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Address(Parcel) reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcel.writeString accepts null, so fields that were never set come back as null after
        // the round trip.
        parcel.writeInt(id);
        parcel.writeString(city);
        parcel.writeString(state);
        parcel.writeString(street);
        parcel.writeString(zip);
        parcel.writeString(location);
        parcel.writeString(type);
    }

    public Address() {
    }

    private Address(Parcel in){
        this();
        // Uses setId instead of assigning the field so BaseModel's copy of the id is filled too.
        setId(in.readInt());
        // The six strings are read in the order writeToParcel wrote them: city, state, street,
        // zip, location, type.
        this.city = in.readString();
        this.state = in.readString();
        this.street = in.readString();
        this.zip = in.readString();
        this.location = in.readString();
        this.type = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild an Address from a parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel parcel) {
            return new Address(parcel);
        }

        @Override
        public Address[] newArray(int i) {
            return new Address[i];
        }
    };
}
