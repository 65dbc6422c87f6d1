package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Reads a team named in a relationship or in included data: its id and name only. No
 * relationships are registered, so reading stops at this item.
 */
public class RelatedPlanPersonCategoryApiStreamParser extends BaseApiStreamParser<PlanPersonCategory, PlanPersonCategories> {

    public RelatedPlanPersonCategoryApiStreamParser() {
        super(PlanPersonCategory.class, PlanPersonCategories.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanPersonCategory model) throws IOException {
        if (name.equals("name")) {
            model.setName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
