/*
 * Holds one person's record as plain fields and moves it between Android components through the
 * Parcelable contract. writeToParcel and the private Parcel constructor must handle the same
 * fields in the same order and with the same types. CREATOR is the entry point Android uses to
 * call that constructor. setId ties the numeric id to a ContactData that it creates on first use
 * and that shares the id, while setParent keeps only the parent's id as the organization id.
 * copyFrom overwrites scalar and string fields from another instance but leaves the nested objects
 * and lists as they were.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.properties.Property;

import java.util.ArrayList;
import java.util.List;

public class Person extends BaseModel implements Parcelable {
    /**
     * Assign only through setId, which also forwards the value to the superclass and seeds
     * contactData; writing the field directly would skip both.
     */
    private int id;
    /**
     * Transient, so Java serialization skips it, yet writeToParcel still sends it as a 1 or 0 byte
     * and toString prints it.
     */
    private transient boolean excluded = false;
    /**
     * Created empty up front so the Parcel constructor can fill it in place with readTypedList; no
     * setter replaces it, so it is not null unless a caller nulls the list it holds.
     */
    private List<Property> properties = new ArrayList<>();
    /**
     * Same pattern as properties: the Parcel constructor fills this pre-made list through
     * App.CREATOR.
     */
    private List<App> personApps = new ArrayList<>();
    /**
     * Transient like excluded, but written with the generic writeList and read back with readList
     * into this pre-made list; callers add ids through the reference getPlanPersonIds returns.
     */
    private transient List<Integer> planPersonIds = new ArrayList<>();

    private String type;
    private String firstName;
    private String middleName;
    private String lastName;
    private String name;
    private String photoThumbnailUrl;
    private String photoUrl;
    private int lastServiceTypeId;
    private int organizationId;
    private int lastScheduledId;
    private String lastScheduledDates;
    private String notes;
    private String createdAt;
    private String updatedAt;
    private int createdById;
    private int updatedById;
    private String loggedInAt;
    private String permissions;
    private String maxPermissions;
    private String facebookId;
    private int remoteId;
    private String birthdate;
    private String anniversary;
    private String connectedPersonIds;
    /**
     * Created by setId the first time an id is assigned, with its id and person id both set to
     * that value; the Parcel constructor then replaces it with whatever was written, which may be
     * null.
     */
    private ContactData contactData;
    private String icalCode;
    private String status;
    private int legacyId;
    private boolean siteAdministrator;
    /**
     * Travels only through the Parcel and toString; copyFrom does not touch it and no setter is
     * declared in this class.
     */
    private Organization organization;
    private String meTab;
    private String plansTab;
    private String songsTab;
    private String mediaTab;
    private String peopleTab;

    /**
     * Overwrites the id and every scalar and string field from the given person except the five
     * tab strings; contactData, organization, properties, personApps, planPersonIds and excluded
     * keep their current values. setId runs first, so a person with no contactData gets a fresh
     * one for the copied id, while an existing contactData keeps its old id. The argument must be
     * non-null.
     */
    public void copyFrom(Person person) {
        setId(person.getId());
        this.type = person.getType();
        this.firstName = person.getFirstName();
        this.middleName = person.getMiddleName();
        this.lastName = person.getLastName();
        this.name = person.getName();
        this.photoThumbnailUrl = person.getPhotoThumbnailUrl();
        this.photoUrl = person.getPhotoUrl();
        this.lastServiceTypeId = person.getLastServiceTypeId();
        this.organizationId = person.getOrganizationId();
        this.lastScheduledId = person.getLastScheduledId();
        this.lastScheduledDates = person.getLastScheduledDates();
        this.notes = person.getNotes();
        this.createdAt = person.getCreatedAt();
        this.updatedAt = person.getUpdatedAt();
        this.createdById = person.getCreatedById();
        this.updatedById = person.getUpdatedById();
        this.loggedInAt = person.getLoggedInAt();
        this.permissions = person.getPermissions();
        this.maxPermissions = person.getMaxPermissions();
        this.facebookId = person.getFacebookId();
        this.remoteId = person.getRemoteId();
        this.birthdate = person.getBirthdate();
        this.anniversary = person.getAnniversary();
        this.connectedPersonIds = person.getConnectedPersonIds();
        this.icalCode = person.getIcalCode();
        this.status = person.getStatus();
        this.legacyId = person.getLegacyId();
        this.siteAdministrator = person.isSiteAdministrator();
    }

    /**
     * 0 declares that the flattened form holds no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Joins the first and last name with a single space and skips either part when it is null or
     * empty, as TextUtils.isEmpty treats both alike; middleName and name are ignored. For example,
     * "Ann" and "Lee" give "Ann Lee", null and "Lee" give "Lee", "Ann" and "" give "Ann", and two
     * empty parts give "".
     */
    public String generateFullName() {
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(firstName)) {
            sb.append(firstName);
        }
        if(!TextUtils.isEmpty(lastName)) {
            // The separator is added only when a first name was appended, so a lone last name gets
            // no leading space.
            if(sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(lastName);
        }
        return sb.toString();
    }

    public String getAnniversary() {
        return anniversary;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getConnectedPersonIds() {
        return connectedPersonIds;
    }

    public ContactData getContactData() {
        return contactData;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCreatedById() {
        return createdById;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getIcalCode() {
        return icalCode;
    }

    public int getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLastScheduledDates() {
        return lastScheduledDates;
    }

    public int getLastScheduledId() {
        return lastScheduledId;
    }

    public int getLastServiceTypeId() {
        return lastServiceTypeId;
    }

    public int getLegacyId() {
        return legacyId;
    }

    public String getLoggedInAt() {
        return loggedInAt;
    }

    public String getMaxPermissions() {
        return maxPermissions;
    }

    public String getMeTab() {
        return meTab;
    }

    public String getMediaTab() {
        return mediaTab;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getPeopleTab() {
        return peopleTab;
    }

    public String getPermissions() {
        return permissions;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show up in this person and in the
     * next writeToParcel.
     */
    public List<App> getPersonApps() {
        return personApps;
    }

    public String getPhotoThumbnailUrl() {
        return photoThumbnailUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Returns the live transient list; whatever callers add here is also parceled by writeList.
     */
    public List<Integer> getPlanPersonIds() {
        return planPersonIds;
    }

    public String getPlansTab() {
        return plansTab;
    }

    /**
     * Live list, as with getPersonApps; it is filled from a Parcel through Property.CREATOR.
     */
    public List<Property> getProperties() {
        return properties;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public String getSongsTab() {
        return songsTab;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getUpdatedById() {
        return updatedById;
    }

    public boolean isSiteAdministrator() {
        return siteAdministrator;
    }

    public void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setConnectedPersonIds(String connectedPersonIds) {
        this.connectedPersonIds = connectedPersonIds;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setIcalCode(String icalCode) {
        this.icalCode = icalCode;
    }

    /**
     * Overrides the int overload: forwards the id to the superclass, keeps a local copy, and
     * creates a ContactData with id and person id equal to this id only while contactData is still
     * null. Later calls leave an existing contactData alone, so setId(42) followed by setId(7)
     * gives id 7 while contactData still carries 42.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
        if(contactData == null) {
            contactData = new ContactData();
            contactData.setId(id);
            contactData.setPersonId(id);
        }
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLastScheduledDates(String lastScheduledDates) {
        this.lastScheduledDates = lastScheduledDates;
    }

    public void setLastScheduledId(int lastScheduledId) {
        this.lastScheduledId = lastScheduledId;
    }

    public void setLastServiceTypeId(int lastServiceTypeId) {
        this.lastServiceTypeId = lastServiceTypeId;
    }

    public void setLegacyId(int legacyId) {
        this.legacyId = legacyId;
    }

    public void setLoggedInAt(String loggedInAt) {
        this.loggedInAt = loggedInAt;
    }

    public void setMaxPermissions(String maxPermissions) {
        this.maxPermissions = maxPermissions;
    }

    public void setMeTab(String meTab) {
        this.meTab = meTab;
    }

    public void setMediaTab(String mediaTab) {
        this.mediaTab = mediaTab;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * Keeps only the parent's id as organizationId and leaves the organization object unset;
     * parent must be non-null.
     */
    @Override
    public void setParent(Parent parent) {
        this.organizationId = parent.getId();
    }

    public void setPeopleTab(String peopleTab) {
        this.peopleTab = peopleTab;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setPhotoThumbnailUrl(String photoThumbnailUrl) {
        this.photoThumbnailUrl = photoThumbnailUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPlansTab(String plansTab) {
        this.plansTab = plansTab;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public void setSiteAdministrator(boolean siteAdministrator) {
        this.siteAdministrator = siteAdministrator;
    }

    public void setSongsTab(String songsTab) {
        this.songsTab = songsTab;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedById(int updatedById) {
        this.updatedById = updatedById;
    }

    /**
     * Lists every field, including the transient ones, and embeds the toString output of
     * contactData, organization and both typed lists.
     */
    @Override
    public String toString() {
        return "Person{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", firstName='" + firstName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", name='" + name + '\'' +
                ", photoThumbnailUrl='" + photoThumbnailUrl + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", lastServiceTypeId=" + lastServiceTypeId +
                ", organizationId=" + organizationId +
                ", lastScheduledId=" + lastScheduledId +
                ", lastScheduledDates='" + lastScheduledDates + '\'' +
                ", notes='" + notes + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdById=" + createdById +
                ", updatedById=" + updatedById +
                ", loggedInAt='" + loggedInAt + '\'' +
                ", permissions='" + permissions + '\'' +
                ", maxPermissions='" + maxPermissions + '\'' +
                ", facebookId='" + facebookId + '\'' +
                ", remoteId=" + remoteId +
                ", birthdate='" + birthdate + '\'' +
                ", anniversary='" + anniversary + '\'' +
                ", connectedPersonIds='" + connectedPersonIds + '\'' +
                ", contactData=" + contactData +
                ", properties=" + properties +
                ", icalCode='" + icalCode + '\'' +
                ", status='" + status + '\'' +
                ", legacyId=" + legacyId +
                ", siteAdministrator=" + siteAdministrator +
                ", organization=" + organization +
                ", personApps=" + personApps +
                ", meTab='" + meTab + '\'' +
                ", plansTab='" + plansTab + '\'' +
                ", songsTab='" + songsTab + '\'' +
                ", mediaTab='" + mediaTab + '\'' +
                ", peopleTab='" + peopleTab + '\'' +
                ", excluded=" + excluded +
                ", planPersonIds=" + planPersonIds +
                '}';
    }

    /**
     * The write order here is the wire format: the Parcel constructor reads back in exactly this
     * sequence, so adding, removing or reordering a field means changing both places together.
     * Booleans go out as bytes, nested objects through writeParcelable, which also records their
     * class, and the lists through writeTypedList. planPersonIds is the exception and uses
     * writeList. The flags argument is passed on to the nested objects.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(type);
        parcel.writeString(firstName);
        parcel.writeString(middleName);
        parcel.writeString(lastName);
        parcel.writeString(name);
        parcel.writeString(photoThumbnailUrl);
        parcel.writeString(photoUrl);
        parcel.writeInt(lastServiceTypeId);
        parcel.writeInt(organizationId);
        parcel.writeInt(lastScheduledId);
        parcel.writeString(lastScheduledDates);
        parcel.writeString(notes);
        parcel.writeString(createdAt);
        parcel.writeString(updatedAt);
        parcel.writeInt(createdById);
        parcel.writeInt(updatedById);
        parcel.writeString(loggedInAt);
        parcel.writeString(permissions);
        parcel.writeString(maxPermissions);
        parcel.writeString(facebookId);
        parcel.writeInt(remoteId);
        parcel.writeString(birthdate);
        parcel.writeString(anniversary);
        parcel.writeString(connectedPersonIds);
        parcel.writeParcelable(contactData, i);
        parcel.writeTypedList(properties);
        parcel.writeString(icalCode);
        parcel.writeString(status);
        parcel.writeInt(legacyId);
        // Encoded as 1 or 0; the reader treats only 1 as true.
        parcel.writeByte((byte) (siteAdministrator ? 1 : 0));
        parcel.writeParcelable(organization, i);
        parcel.writeTypedList(personApps);
        parcel.writeString(meTab);
        parcel.writeString(plansTab);
        parcel.writeString(songsTab);
        parcel.writeString(mediaTab);
        parcel.writeString(peopleTab);
        parcel.writeByte((byte) (excluded ? 1 : 0));
        parcel.writeList(planPersonIds);
    }

    /**
     * Leaves id at 0 and contactData null until setId is called; the three lists already exist
     * from their field initializers.
     */
    public Person(){
    }

    /**
     * Reads the fields in writeToParcel's order. The field initializers have already run through
     * this() before this body starts, so readTypedList and readList fill the existing lists in
     * place.
     */
    private Person(Parcel in){
        this();
        // setId runs before contactData is read, so it builds a ContactData that the parceled
        // value read further down then replaces.
        setId(in.readInt());
        this.type = in.readString();
        this.firstName = in.readString();
        this.middleName = in.readString();
        this.lastName = in.readString();
        this.name = in.readString();
        this.photoThumbnailUrl = in.readString();
        this.photoUrl = in.readString();
        this.lastServiceTypeId = in.readInt();
        this.organizationId = in.readInt();
        this.lastScheduledId = in.readInt();
        this.lastScheduledDates = in.readString();
        this.notes = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.createdById = in.readInt();
        this.updatedById = in.readInt();
        this.loggedInAt = in.readString();
        this.permissions = in.readString();
        this.maxPermissions = in.readString();
        this.facebookId = in.readString();
        this.remoteId = in.readInt();
        this.birthdate = in.readString();
        this.anniversary = in.readString();
        this.connectedPersonIds = in.readString();
        // Replaces the ContactData that setId created; ContactData's class loader is passed so the
        // nested Parcelable class can be resolved.
        this.contactData = in.readParcelable(ContactData.class.getClassLoader());
        in.readTypedList(this.properties, Property.CREATOR);
        this.icalCode = in.readString();
        this.status = in.readString();
        this.legacyId = in.readInt();
        // Any byte other than 1 reads back as false.
        this.siteAdministrator = in.readByte() == 1;
        this.organization = in.readParcelable(Organization.class.getClassLoader());
        in.readTypedList(this.personApps, App.CREATOR);
        this.meTab = in.readString();
        this.plansTab = in.readString();
        this.songsTab = in.readString();
        this.mediaTab = in.readString();
        this.peopleTab = in.readString();
        this.excluded = in.readByte() == 1;
        in.readList(this.planPersonIds, Integer.class.getClassLoader());
    }

    /**
     * Android's Parcel code uses this field to rebuild a Person, including when one is nested
     * through readParcelable in the e-mail and phone-number models. newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel parcel) {
            return new Person(parcel);
        }

        @Override
        public Person[] newArray(int i) {
            return new Person[i];
        }
    };
}
