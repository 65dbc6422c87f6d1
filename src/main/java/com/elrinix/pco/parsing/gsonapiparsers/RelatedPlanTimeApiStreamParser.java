package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Reads a plan time named in a relationship or in included data: its id and name only. No
 * relationships are registered, so reading stops at this item.
 */
public class RelatedPlanTimeApiStreamParser extends BaseApiStreamParser<PlanTime, PlanTimes> {

    public RelatedPlanTimeApiStreamParser() {
        super(PlanTime.class, PlanTimes.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanTime model) throws IOException {
        if (name.equals("name")) {
            model.setName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
