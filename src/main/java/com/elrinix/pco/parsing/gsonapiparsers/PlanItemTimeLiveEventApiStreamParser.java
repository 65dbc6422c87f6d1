/*
 * Reads a plan item time live event, taking the service type, plan and item ids plus the record's
 * own id as integers, and skipping every other attribute.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanItemTimeLiveEvent;
import com.elrinix.pco.models.plans.PlanItemTimeLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanItemTimeLiveEventApiStreamParser extends BaseApiStreamParser<PlanItemTimeLiveEvent, PlanItemTimeLiveEvents> {

    public PlanItemTimeLiveEventApiStreamParser() {
        super(PlanItemTimeLiveEvent.class, PlanItemTimeLiveEvents.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanItemTimeLiveEvent model) throws IOException {
        if (name.equals("service_type_id")) {
            model.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (name.equals("plan_id")) {
            model.setPlanId(BaseStreamParser.readInt(reader));
        } else if (name.equals("item_id")) {
            model.setItemId(BaseStreamParser.readInt(reader));
        } else if (name.equals("id")) {
            model.setItemTimeId(BaseStreamParser.readInt(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
