/*
 * Builds the outgoing JSON for an email to people and has no reading side. It writes message,
 * subject and the external-send flag, adds plan_ids when the audience is NeededPositions, and
 * sorts recipients into person or plan-person relationships.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.elrinix.pco.models.people.PeopleEmails;
import com.elrinix.pco.models.people.PeopleEmailsContainer;
import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PeopleEmailsApiStreamParser extends BaseApiStreamParser<PeopleEmails, PeopleEmailsContainer>  {

    public PeopleEmailsApiStreamParser() {
        super(PeopleEmails.class, PeopleEmailsContainer.class);
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject obj, PeopleEmails modelEntity) {
        JsonObject attrsObj = obj.getAsJsonObject("attributes");
        attrsObj.addProperty("message", modelEntity.getMessage());
        attrsObj.addProperty("subject", modelEntity.getSubject());
        attrsObj.addProperty("sent_externally", modelEntity.isSentExternally());

        // "NeededPositions".equals accepts a null getWho. plan_ids is an array of one string id,
        // e.g. plan 42 gives ["42"].
        if("NeededPositions".equals(modelEntity.getWho())) {
            JsonArray planIds = new JsonArray();
            planIds.add(Integer.toString(modelEntity.getPlanId()));
            attrsObj.add("plan_ids", planIds);
        }

        List<String> personIds = new ArrayList<>();
        List<String> planPersonsIds = new ArrayList<>();
        // A person with plan person ids is sent only through those ids, and their own id is left
        // out. E.g. person 5 with plan persons 31 and 32, plus person 7 with none, gives
        // plan_people ["31","32"] and people ["7"].
        if(modelEntity.getPeople() != null && modelEntity.getPeople().size() > 0) {
            for(Person person: modelEntity.getPeople()) {
                if(person.getPlanPersonIds() != null && person.getPlanPersonIds().size() > 0) {
                    for (Integer planPersonId : person.getPlanPersonIds()) {
                        planPersonsIds.add(Integer.toString(planPersonId));
                    }
                } else {
                    personIds.add(Integer.toString(person.getId()));
                }
            }
        }
        // Each relationship is written only when it has ids, so no recipients writes neither.
        if(personIds.size() > 0) {
            addRelatedDatas(obj, "people", "Person", personIds);
        }
        if(planPersonsIds.size() > 0) {
            addRelatedDatas(obj, "plan_people", "PlanPerson", planPersonsIds);
        }
    }
}
