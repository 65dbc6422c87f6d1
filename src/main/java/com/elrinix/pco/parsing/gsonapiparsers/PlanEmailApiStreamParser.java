/*
 * Parses plan email resources: it reads the has_email flag and a name, and links a Person and a
 * PlanPerson through the two parsers passed to the constructor. processRelationship copies the
 * email's name onto the linked Person. The result therefore depends on readAttribute having stored
 * that name on the model by the time the relationship is handled.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.PlanEmail;
import com.elrinix.pco.models.plans.PlanEmails;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanEmailApiStreamParser extends BaseApiStreamParser<PlanEmail, PlanEmails> {

    public PlanEmailApiStreamParser(
            ApiParser<Person, People> peopleApiParser,
            ApiParser<PlanPerson, PlanPeople> planPersonApiParser) {

        super(PlanEmail.class, PlanEmails.class);

        addRelatedDataParsingInfo("Person", "person", false, peopleApiParser);
        addRelatedDataParsingInfo("PlanPerson", "plan_person", false, planPersonApiParser);

    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware dataItem, PlanEmail model) {
        if ("person".equals(relationshipName)) {
            // This changes the Person object produced by the people parser before attaching it. If
            // the name has not been read yet, the person gets whatever getName returns at that
            // moment.
            Person person = (Person) dataItem;
            // The person's name is taken from the email's name attribute
            person.setName(model.getName());
            model.setPerson(person);
        }
        else if ("plan_person".equals(relationshipName)) {
            model.setPlanPerson((PlanPerson) dataItem);
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanEmail model) throws IOException {
        if (name.equals("has_email")) {
            model.setHasEmail(readBoolean(reader));
        }
        else if (name.equals("name")) {
            model.setName(readString(reader));
        }
        else {
            skipValue(reader, name);
        }
    }

}
