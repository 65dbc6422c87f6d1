/*
 * Reads live-event payloads for a plan person into PlanPersonLiveEvent by taking int ids from the
 * attributes and skipping every other key. No relationships are registered.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanPersonLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanPersonLiveEventApiStreamParser extends BaseApiStreamParser<PlanPersonLiveEvent, PlanPersonLiveEvents> {

    public PlanPersonLiveEventApiStreamParser() {
        super(PlanPersonLiveEvent.class, PlanPersonLiveEvents.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanPersonLiveEvent item) throws IOException {
        if (name.equals("plan_person_id")) {
            item.setPlanPersonId(BaseStreamParser.readInt(reader));
        } else if (name.equals("person_id")) {
            item.setPersonId(BaseStreamParser.readInt(reader));
        } else if (name.equals("service_type_id")) {
            item.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (name.equals("plan_id")) {
            item.setPlanId(BaseStreamParser.readInt(reader));
        } else if (name.equals("id")) {
            item.setPlanPersonId(BaseStreamParser.readInt(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
