/*
 * Reads a person's email entry: has_email and name come from attributes, and the person
 * relationship is kept as the whole parsed Person object.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PersonEmail;
import com.elrinix.pco.models.people.PersonEmails;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PersonEmailApiStreamParser extends BaseApiStreamParser<PersonEmail, PersonEmails> {

    public PersonEmailApiStreamParser(ApiParser<Person, People> personParser) {
        super(PersonEmail.class, PersonEmails.class);
        // false marks person as a single-item relationship, which processRelationship handles.
        addRelatedDataParsingInfo("Person", "person", false, personParser);
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware dataItem, PersonEmail modelEntity) {
        if("person".equals(relationshipName)) {
            // The cast holds because person is registered with a Person parser; any other
            // relationship name is ignored.
            modelEntity.setPerson((Person)dataItem);
        }
    }

    @Override
    protected void readAttribute(String attrName, JsonReader r, PersonEmail modelEntity) throws IOException {
        if (attrName.equals("has_email")) {
            boolean value = BaseStreamParser.readBoolean(r);
            modelEntity.setHasEmail(value);
        } else if (attrName.equals("name")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setName(value);
        } else {
            BaseStreamParser.skipValue(r, attrName);
        }
    }
}
