/*
 * Reads a plan note live event, taking the service type, plan and note ids as integers and
 * skipping other attributes; it registers no relationships and writes nothing back.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanNoteLiveEvent;
import com.elrinix.pco.models.plans.PlanNoteLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanNoteLiveEventApiStreamParser extends BaseApiStreamParser<PlanNoteLiveEvent, PlanNoteLiveEvents> {

    public PlanNoteLiveEventApiStreamParser() {
        super(PlanNoteLiveEvent.class, PlanNoteLiveEvents.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanNoteLiveEvent model) throws IOException {
        if (name.equals("service_type_id")) {
            model.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (name.equals("plan_id")) {
            model.setPlanId(BaseStreamParser.readInt(reader));
        } else if (name.equals("id")) {
            model.setPlanNoteId(BaseStreamParser.readInt(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
