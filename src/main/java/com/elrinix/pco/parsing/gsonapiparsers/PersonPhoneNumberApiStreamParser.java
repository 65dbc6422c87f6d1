/*
 * Reads a person's phone number entry. The has-number flag, name, first and last name and the
 * number come from attributes, and the person relationship is kept as the parsed Person object.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PersonPhoneNumber;
import com.elrinix.pco.models.people.PersonPhoneNumbers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * See {@link PersonPhoneNumber}
 */
public class PersonPhoneNumberApiStreamParser extends BaseApiStreamParser<PersonPhoneNumber, PersonPhoneNumbers> {

    public PersonPhoneNumberApiStreamParser(ApiParser<Person, People> personParser) {
        super(PersonPhoneNumber.class, PersonPhoneNumbers.class);
        // The person relationship is single-item (false), so it reaches processRelationship, not
        // processRelationships.
        addRelatedDataParsingInfo("Person", "person", false, personParser);
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware dataItem, PersonPhoneNumber modelEntity) {
        if("person".equals(relationshipName)) {
            // Stores the whole Person, not just its id, so the person's data is reachable from
            // this entry. The cast relies on the Person parser registered in the constructor.
            modelEntity.setPerson((Person)dataItem);
        }
    }

    @Override
    protected void readAttribute(String attrName, JsonReader r, PersonPhoneNumber modelEntity) throws IOException {
        if(attrName.equals("has_phone_number")) {
            boolean value = BaseStreamParser.readBoolean(r);
            modelEntity.setHasPhoneNumber(value);
        } else if(attrName.equals("name")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setName(value);
        } else if(attrName.equals("first_name")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setFirstName(value);
        } else if(attrName.equals("last_name")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setLastName(value);
        } else if(attrName.equals("phone_number")) {
            // phone_number is kept as the raw string, with no reformatting.
            String value = BaseStreamParser.readString(r);
            modelEntity.setPhoneNumber(value);
        } else {
            // Unknown names consume their value through skipValue so the reader stays at the next
            // attribute.
            BaseStreamParser.skipValue(r, attrName);
        }
    }
}
