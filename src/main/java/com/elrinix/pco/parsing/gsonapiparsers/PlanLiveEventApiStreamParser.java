/*
 * Reads a plan live event, keeping the service_type_id and plan_id attributes as integers on the
 * model and skipping any other attribute; it registers no relationships and writes nothing.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanLiveEvent;
import com.elrinix.pco.models.plans.PlanLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanLiveEventApiStreamParser extends BaseApiStreamParser<PlanLiveEvent, PlanLiveEvents> {

    public PlanLiveEventApiStreamParser() {
        super(PlanLiveEvent.class, PlanLiveEvents.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanLiveEvent model) throws IOException {
        // Matching is case-sensitive, so only these exact attribute names are read.
        if (name.equals("service_type_id")) {
            model.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (name.equals("plan_id")) {
            model.setPlanId(BaseStreamParser.readInt(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
