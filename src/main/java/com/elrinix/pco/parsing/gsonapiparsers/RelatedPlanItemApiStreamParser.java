package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Reads a plan item named in a relationship or in included data: its id and title only. No
 * relationships are registered, so reading stops at this item.
 */
public class RelatedPlanItemApiStreamParser extends BaseApiStreamParser<PlanItem, PlanItems> {

    public RelatedPlanItemApiStreamParser() {
        super(PlanItem.class, PlanItems.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanItem model) throws IOException {
        if (name.equals("title")) {
            model.setTitle(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
