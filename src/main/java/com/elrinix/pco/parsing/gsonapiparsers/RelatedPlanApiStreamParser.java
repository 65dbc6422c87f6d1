package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Reads a plan named in a relationship or in included data: its id and title only. No
 * relationships are registered, so reading stops at this item.
 */
public class RelatedPlanApiStreamParser extends BaseApiStreamParser<Plan, Plans> {

    public RelatedPlanApiStreamParser() {
        super(Plan.class, Plans.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, Plan model) throws IOException {
        if (name.equals("title")) {
            model.setPlanTitle(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
