package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Reads a plan person named in a relationship or in included data: its id and name only. No
 * relationships are registered, so reading stops at this item.
 */
public class RelatedPlanPersonApiStreamParser extends BaseApiStreamParser<PlanPerson, PlanPeople> {

    public RelatedPlanPersonApiStreamParser() {
        super(PlanPerson.class, PlanPeople.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanPerson model) throws IOException {
        if (name.equals("name")) {
            model.setPersonName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
