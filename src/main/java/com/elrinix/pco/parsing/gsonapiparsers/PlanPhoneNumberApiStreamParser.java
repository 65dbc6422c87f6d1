/*
 * Parses plan phone number records into PlanPhoneNumber objects. It reads the name, first name,
 * last name, phone number and a has-number flag from the attributes. The person relationship
 * yields a Person that is given the phone number's name fields before being attached. The
 * plan_person relationship attaches the PlanPerson object as it was parsed.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPhoneNumber;
import com.elrinix.pco.models.plans.PlanPhoneNumbers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanPhoneNumberApiStreamParser extends BaseApiStreamParser<PlanPhoneNumber, PlanPhoneNumbers> {

    public PlanPhoneNumberApiStreamParser(ApiParser<Person, People> personParser, ApiParser<PlanPerson, PlanPeople> planPersonParser) {
        super(PlanPhoneNumber.class, PlanPhoneNumbers.class);
        // Both keys are registered with false, so each related item arrives alone through
        // processRelationship.
        addRelatedDataParsingInfo(Person.class.getSimpleName(), "person", false, personParser);
        addRelatedDataParsingInfo(PlanPerson.class.getSimpleName(), "plan_person", false, planPersonParser);
    }

    @Override
    protected void processRelationship(String key, JsonApiDotOrgAware required, PlanPhoneNumber parent) {
        if ("person".equals(key)) {
            Person person = (Person) required;
            // The names are copied from the phone number at the moment this runs. They only carry
            // real values if the name attributes were read before the relationship is processed;
            // otherwise the Person gets whatever the phone number holds at that point.
            person.setName(parent.getName());
            person.setFirstName(parent.getFirstName());
            person.setLastName(parent.getLastName());
            parent.setPerson(person);
        } else if ("plan_person".equals(key)) {
            // The whole PlanPerson object is stored here, unlike other parsers in this package
            // that keep only a related id.
            parent.setPlanPerson((PlanPerson) required);
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanPhoneNumber item) throws IOException {
        if (name.equals("has_phone_number")) {
            // has_phone_number is read as a boolean and the other known keys as strings. Unknown
            // keys are skipped so the reader stays aligned.
            item.setHasPhoneNumber(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("name")) {
            item.setName(BaseStreamParser.readString(reader));
        } else if (name.equals("first_name")) {
            item.setFirstName(BaseStreamParser.readString(reader));
        } else if (name.equals("last_name")) {
            item.setLastName(BaseStreamParser.readString(reader));
        } else if (name.equals("phone_number")) {
            item.setPhoneNumber(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
