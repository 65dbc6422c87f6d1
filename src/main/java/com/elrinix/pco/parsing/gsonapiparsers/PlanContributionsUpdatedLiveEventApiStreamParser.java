/*
 * Parses "plan contributions updated" live event resources, reading only the integer
 * service_type_id and plan_id attributes and skipping every other value. It registers no
 * relationships and writes nothing back.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanContributionsUpdatedLiveEvent;
import com.elrinix.pco.models.plans.PlanContributionsUpdatedLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanContributionsUpdatedLiveEventApiStreamParser extends BaseApiStreamParser<PlanContributionsUpdatedLiveEvent, PlanContributionsUpdatedLiveEvents> {

    public PlanContributionsUpdatedLiveEventApiStreamParser() {
        super(PlanContributionsUpdatedLiveEvent.class, PlanContributionsUpdatedLiveEvents.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanContributionsUpdatedLiveEvent model) throws IOException {
        if (name.equals("service_type_id")) {
            model.setServiceTypeId(readInt(reader));
        }
        else if (name.equals("plan_id")) {
            model.setPlanId(readInt(reader));
        }
        else {
            // Skipping rather than ignoring keeps the reader on the next attribute name.
            skipValue(reader, name);
        }
    }

}
