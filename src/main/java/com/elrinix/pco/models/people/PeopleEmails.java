/*
 * Holds an email-like record: a message body, subject, plan id, a who string, a list of Person
 * objects and a sentExternally flag. It is not Parcelable. Only id and type have setters here; the
 * other fields are exposed through getters alone.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class PeopleEmails extends BaseModel {

    private String type;
    private String id;

    private String message;
    private String subject;
    private int planId;
    private String who;

    /**
     * Starts as an empty list, not null. getPeople hands out this same list, so a caller's changes
     * alter this object directly.
     */
    private List<Person> people = new ArrayList<>();
    private boolean sentExternally;

    public String getMessage() {
        return message;
    }

    public List<Person> getPeople() {
        return people;
    }

    public int getPlanId() {
        return planId;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getWho() {
        return who;
    }

    public boolean isSentExternally() {
        return sentExternally;
    }

    @Override
    public void setId(String id) {
        // BaseModel receives the id first, then a local copy is kept for toString.
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
    }


    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PeopleEmails{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", message='" + message + '\'' +
                ", subject='" + subject + '\'' +
                ", planId=" + planId +
                ", who='" + who + '\'' +
                ", people=" + people +
                ", sentExternally=" + sentExternally +
                '}';
    }

}
