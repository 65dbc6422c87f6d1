package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.models.organization.PlanItemNoteCategories;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Reads an item note category named in a relationship or in included data: its id and name only. No
 * relationships are registered, so reading stops at this item.
 */
public class RelatedPlanItemNoteCategoryApiStreamParser extends BaseApiStreamParser<PlanItemNoteCategory, PlanItemNoteCategories> {

    public RelatedPlanItemNoteCategoryApiStreamParser() {
        super(PlanItemNoteCategory.class, PlanItemNoteCategories.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanItemNoteCategory model) throws IOException {
        if (name.equals("name")) {
            model.setName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
