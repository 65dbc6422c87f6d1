/*
 * Reads item note categories from API JSON, putting the integer sequence and the name attribute
 * onto each PlanItemNoteCategory and skipping every other attribute; it registers no relationships
 * and adds nothing on write.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.PlanItemNoteCategories;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanItemNoteCategoryApiStreamParser extends BaseApiStreamParser<PlanItemNoteCategory, PlanItemNoteCategories> {

    public PlanItemNoteCategoryApiStreamParser() {
        super(PlanItemNoteCategory.class, PlanItemNoteCategories.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanItemNoteCategory model) throws IOException {
        // Names match case-sensitively, so an attribute spelled any other way falls through to
        // skipValue.
        if (name.equals("sequence")) {
            model.setSequence(BaseStreamParser.readInt(reader));
        } else if (name.equals("name")) {
            model.setName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
