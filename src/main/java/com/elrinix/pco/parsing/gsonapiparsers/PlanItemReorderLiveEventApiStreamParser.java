/*
 * Reads a plan item reorder live event, keeping only the service_type_id and plan_id attributes as
 * integers on the model and skipping the rest; it registers no relationships and writes nothing
 * back.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanItemReorderLiveEvent;
import com.elrinix.pco.models.plans.PlanItemReorderLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanItemReorderLiveEventApiStreamParser extends BaseApiStreamParser<PlanItemReorderLiveEvent, PlanItemReorderLiveEvents> {

    public PlanItemReorderLiveEventApiStreamParser() {
        super(PlanItemReorderLiveEvent.class, PlanItemReorderLiveEvents.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanItemReorderLiveEvent model) throws IOException {
        // An attribute absent from the payload leaves the matching field at whatever value the
        // model already holds.
        if (name.equals("service_type_id")) {
            model.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (name.equals("plan_id")) {
            model.setPlanId(BaseStreamParser.readInt(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
