/*
 * Groups a person's addresses, email addresses and phone numbers under one record, which Gson
 * fills from the JSON keys given in @SerializedName and which Android can carry in a Parcel. The
 * no-argument constructor starts all three lists empty. The Parcel constructor relies on that by
 * calling this() before filling those same lists with readTypedList. getPrimaryEmailAddress picks
 * one email from the list for callers that need a single address.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContactData implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("person_id")
    private int personId;

    @SerializedName("addresses")
    private List<Address> addresses;

    @SerializedName("email_addresses")
    private List<EmailAddress> emailAddresses;

    @SerializedName("phone_numbers")
    private List<PhoneNumber> phoneNumbers;

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public List<EmailAddress> getEmailAddresses() {
        return emailAddresses;
    }

    public int getId() {
        return id;
    }

    public int getPersonId() {
        return personId;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * Returns the first email flagged primary, otherwise the first email in the list, and null
     * only when the list is null or empty. For example, [a, b(primary), c(primary)] gives b, and
     * [a, b] with no flag set gives a.
     */
    public EmailAddress getPrimaryEmailAddress() {
        EmailAddress primaryEmailAddress = null;
        if(getEmailAddresses() != null && getEmailAddresses().size() > 0) {
            for(EmailAddress emailAddress: getEmailAddresses()) {
                if(emailAddress.isPrimary()) {
                    primaryEmailAddress = emailAddress;
                    break;
                }
            }
            if (primaryEmailAddress == null) {
                primaryEmailAddress = getEmailAddresses().get(0);
            }
        }
        return primaryEmailAddress;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public void setEmailAddresses(List<EmailAddress> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public String toString() {
        return "ContactData [id=" + id +
                ", personId=" + personId +
                ", addresses=" + addresses +
                ", emailAddresses=" + emailAddresses +
                ", phoneNumbers=" + phoneNumbers +
                "]";
    }

    /**
     * The three lists are written as typed lists after the two ints; the private constructor must
     * read them back in this same order, using each element type's CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.personId);
        dest.writeTypedList(this.addresses);
        dest.writeTypedList(this.emailAddresses);
        dest.writeTypedList(this.phoneNumbers);
    }

    /**
     * Starting with empty lists means the getters return an empty list rather than null until
     * something replaces the list.
     */
    public ContactData() {
        addresses = new ArrayList<>();
        emailAddresses = new ArrayList<>();
        phoneNumbers = new ArrayList<>();
    }

    /**
     * this() must run first because readTypedList fills the existing list objects, so they have to
     * be non-null here.
     */
    private ContactData(Parcel in) {
        this();
        this.id = in.readInt();
        this.personId = in.readInt();
        in.readTypedList(addresses, Address.CREATOR);
        in.readTypedList(emailAddresses, EmailAddress.CREATOR);
        in.readTypedList(phoneNumbers, PhoneNumber.CREATOR);
    }

    public static final Parcelable.Creator<ContactData> CREATOR = new Parcelable.Creator<ContactData>() {
        @Override
        public ContactData createFromParcel(Parcel source) {
            return new ContactData(source);
        }

        @Override
        public ContactData[] newArray(int size) {
            return new ContactData[size];
        }
    };
}
