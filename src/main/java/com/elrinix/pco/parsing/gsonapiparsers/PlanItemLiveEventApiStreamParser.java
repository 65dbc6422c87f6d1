/*
 * Parses plan item live event resources, reading the integer service_type_id, plan_id and item_id
 * attributes into the model and skipping all others. It registers no relationships and writes
 * nothing back.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanItemLiveEvent;
import com.elrinix.pco.models.plans.PlanItemLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanItemLiveEventApiStreamParser extends BaseApiStreamParser<PlanItemLiveEvent, PlanItemLiveEvents> {

    public PlanItemLiveEventApiStreamParser() {
        super(PlanItemLiveEvent.class, PlanItemLiveEvents.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanItemLiveEvent model) throws IOException {
        if (name.equals("service_type_id")) {
            model.setServiceTypeId(readInt(reader));
        }
        else if (name.equals("plan_id")) {
            model.setPlanId(readInt(reader));
        }
        else if (name.equals("item_id")) {
            model.setItemId(readInt(reader));
        }
        else {
            // Skipping keeps the reader aligned on the next attribute name.
            skipValue(reader, name);
        }
    }

}
