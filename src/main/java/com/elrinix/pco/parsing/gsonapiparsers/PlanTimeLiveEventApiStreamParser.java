/*
 * Reads live-event payloads for a plan time into PlanTimeLiveEvent, keeping the service type, plan
 * and time ids as ints and skipping every other key. No relationships are registered.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanTimeLiveEvent;
import com.elrinix.pco.models.plans.PlanTimeLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanTimeLiveEventApiStreamParser extends BaseApiStreamParser<PlanTimeLiveEvent, PlanTimeLiveEvents> {

    public PlanTimeLiveEventApiStreamParser() {
        super(PlanTimeLiveEvent.class, PlanTimeLiveEvents.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanTimeLiveEvent item) throws IOException {
        if (name.equals("service_type_id")) {
            item.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (name.equals("plan_id")) {
            item.setPlanId(BaseStreamParser.readInt(reader));
        } else if (name.equals("id")) {
            // The record's id attribute is stored as the time id.
            item.setTimeId(BaseStreamParser.readInt(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
