/*
 * Parses team position assignment resources from a JSON:API stream into
 * PersonTeamPositionAssignment models and attaches the related person. The constructor registers
 * the "person" relationship with the person parser it is given. processRelationship stores the
 * referenced Person on the model, and processIncludedDataItem later fills that same Person from a
 * matching included record. readAttribute reads four attributes, using readPreferredWeeks for the
 * integer array, and skips every other value.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.PersonTeamPositionAssignment;
import com.elrinix.pco.models.plans.PersonTeamPositionAssignments;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;

public class PersonTeamPositionAssignmentApiStreamParser extends BaseApiStreamParser<PersonTeamPositionAssignment, PersonTeamPositionAssignments> {

    public PersonTeamPositionAssignmentApiStreamParser(ApiParser<Person, People> personApiParser) {
        super(PersonTeamPositionAssignment.class, PersonTeamPositionAssignments.class);

        addRelatedDataParsingInfo("Person", "person", false, personApiParser);

    }

    // Reads a JSON array of integers
    private List<Integer> readPreferredWeeks(JsonReader reader) throws IOException {
        // The list keeps the array's order, and an empty JSON array gives an empty list rather
        // than null.
        List<Integer> preferredWeeks = new ArrayList<Integer>();
        reader.beginArray();
        while(reader.hasNext()) {
            preferredWeeks.add(readInt(reader));
        }
        reader.endArray();
        return preferredWeeks;
    }

    @Override
    protected void processIncludedDataItem(JsonApiDotOrgAware dataItem, PersonTeamPositionAssignment model) {
        if (dataItem instanceof Person) {
            // This dereferences the model's person, so the person relationship must already be
            // stored. An id of 0 counts as no person. Only an included Person with the same id has
            // its fields copied onto the model's instance: relationship id 42 and included id 42
            // match, while included id 43 is ignored.
            if (model.getPerson().getId() != 0 && model.getPerson().getId() == ((Person) dataItem).getId()) {
                model.getPerson().copyFrom((Person)dataItem);
            }
        }
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware dataItem, PersonTeamPositionAssignment model) {
        if ("person".equals(relationshipName)) {
            model.setPerson((Person) dataItem);
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PersonTeamPositionAssignment model) throws IOException {
        if (name.equals("created_at")) {
            model.setCreatedAt(readString(reader));
        }
        else if (name.equals("preferred_weeks")) {
            model.setPreferredWeeks(readPreferredWeeks(reader));
        }
        else if (name.equals("schedule_preference")) {
            model.setSchedulePreference(readString(reader));
        }
        else if (name.equals("updated_at")) {
            model.setUpdatedAt(readString(reader));
        }
        else {
            // Unrecognised attributes are consumed rather than ignored, so the reader stays
            // positioned at the next attribute name.
            skipValue(reader, name);
        }
    }
}
