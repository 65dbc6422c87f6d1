/*
 * Reads plan note categories from API JSON, putting the integer sequence and the name onto each
 * PlanNoteCategory and skipping every other attribute. That sequence is the value the plan note
 * parser copies onto notes from included categories.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.PlanNoteCategories;
import com.elrinix.pco.models.organization.PlanNoteCategory;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanNoteCategoryApiStreamParser extends BaseApiStreamParser<PlanNoteCategory, PlanNoteCategories> {

    public PlanNoteCategoryApiStreamParser() {
        super(PlanNoteCategory.class, PlanNoteCategories.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanNoteCategory model) throws IOException {
        // Unknown names go to skipValue along with the name.
        if (name.equals("sequence")) {
            model.setSequence(BaseStreamParser.readInt(reader));
        } else if (name.equals("name")) {
            model.setName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
