/*
 * Maps plan item notes between the API's JSON form and PlanItemNote models, using the injected
 * category parser to resolve the item_note_category relationship. On write, the note text goes out
 * as the content attribute, and the category link is added only for a note whose id is -1. On
 * read, the category relationship sets the category id, while the category_name and content
 * attributes fill the name and the text; every other attribute is skipped.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.PlanItemNoteCategories;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemNotes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanItemNoteApiStreamParser extends BaseApiStreamParser<PlanItemNote, PlanItemNotes> {

    public PlanItemNoteApiStreamParser(ApiParser<PlanItemNoteCategory, PlanItemNoteCategories> planItemNoteCategoryApiStreamParser) {
        super(PlanItemNote.class, PlanItemNotes.class);

        // Registers item_note_category under type ItemNoteCategory as a single link, so
        // processRelationship below receives its data as a PlanItemNoteCategory.
        addRelatedDataParsingInfo("ItemNoteCategory",
                "item_note_category", false, planItemNoteCategoryApiStreamParser);
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject json, PlanItemNote toAdd) {
        json.getAsJsonObject("attributes").
                addProperty("content", toAdd.getNote());

        // the category is only sent when creating a new note
        if(toAdd.getId() == -1) {
            addRelatedData(json, "item_note_category", "ItemNoteCategory", Integer.toString(toAdd.getCategoryId()));
        }
    }

    @Override
    protected void processRelationship(String relName, JsonApiDotOrgAware relationshipData, PlanItemNote modelInProgress) {
        if ("item_note_category".equals(relName)) {
            modelInProgress.setCategoryId(((PlanItemNoteCategory) relationshipData).getId());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanItemNote model) throws IOException {
        if (name.equals("category_name")) {
            model.setCategoryName(BaseStreamParser.readString(reader));
        } else if (name.equals("content")) {
            model.setNote(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
