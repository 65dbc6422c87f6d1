/*
 * Describes one plan email recipient: a name, whether they have an email, and the linked Person
 * and PlanPerson. Its int id goes through setId(int), which passes it to BaseModel and keeps a
 * copy. Only name and type have getters; the other fields are read back only through toString.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.people.Person;

/**
 * A recipient that plan emails can be sent to: the person, their plan person and whether they have
 * an email address.
 */
public class PlanEmail extends BaseModel {

    private int id;
    private String type;
    private String name;
    /**
     * Stays false until setHasEmail is called, so a recipient with no value given reads as having
     * no email.
     */
    private boolean hasEmail;
    private Person person;
    private PlanPerson planPerson;

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * No parent is stored; the argument is ignored.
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHasEmail(boolean hasEmail) {
        this.hasEmail = hasEmail;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public void setPlanPerson(PlanPerson planPerson) {
        this.planPerson = planPerson;
    }

    @Override
    public String toString() {
        return "PlanEmail{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", hasEmail=" + hasEmail +
                ", person=" + person +
                ", planPerson=" + planPerson +
                '}';
    }
}
