/*
 * Reads status live-event payloads into PlanPersonStatusLiveEvent, keeping four int id attributes
 * (person, plan person, service type and plan) and skipping any other key. No relationships are
 * registered.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanPersonStatusLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonStatusLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanPersonStatusLiveEventApiStreamParser extends BaseApiStreamParser<PlanPersonStatusLiveEvent, PlanPersonStatusLiveEvents> {

    public PlanPersonStatusLiveEventApiStreamParser() {
        super(PlanPersonStatusLiveEvent.class, PlanPersonStatusLiveEvents.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanPersonStatusLiveEvent item) throws IOException {
        // Each id is read with readInt. An attribute named id has no branch here, so it is skipped
        // along with the other unknown keys.
        if (name.equals("person_id")) {
            item.setPersonId(BaseStreamParser.readInt(reader));
        } else if (name.equals("plan_person_id")) {
            item.setPlanPersonId(BaseStreamParser.readInt(reader));
        } else if (name.equals("service_type_id")) {
            item.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (name.equals("plan_id")) {
            item.setPlanId(BaseStreamParser.readInt(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
