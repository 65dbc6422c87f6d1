/*
 * Holds a person's first, goes-by, middle and last names, gender, and an organization id and name.
 * These are filled through setters and read back through getters and toString. The int id is
 * stored both here and in BaseModel, because setId writes to both. The class has no parcel or JSON
 * code of its own.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * A person in another organization connected to the current login; each one becomes a
 * LinkedAccount.
 */
public class ConnectedPerson extends BaseModel {

    /**
     * Written only by setId, so it stays equal to BaseModel's id; it reads 0 until setId runs.
     */
    private int id;
    private String type;
    private String firstName;
    private String goesByName;
    private String middleName;
    private String lastName;
    private String gender;
    /**
     * Read back through getOrganizationId. It reads 0 until set, and nothing here compares it with
     * any other id.
     */
    private int organizationId;
    private String organizationName;

    /**
     * Keeps the local id and BaseModel's copy in step.
     */
    @Override
    public void setId(int id) {
        // BaseModel gets the value first, then the local field, so getId and BaseModel agree after
        // each call.
        super.setId(id);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * A parent passed in is dropped, and no field here records it.
     */
    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGoesByName(String goesByName) {
        this.goesByName = goesByName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    @Override
    public String toString() {
        // Includes every field, goesByName, middleName and gender among them. Strings that were
        // never set print as 'null' inside the quotes, and ints print as 0.
        return "ConnectedPerson{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", firstName='" + firstName + '\'' +
                ", goesByName='" + goesByName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", gender='" + gender + '\'' +
                ", organizationId=" + organizationId +
                ", organizationName='" + organizationName + '\'' +
                '}';
    }
}
