/*
 * Maps plan notes between JSON and PlanNote, using the injected category parser for the
 * plan_note_category relationship. Writing sends the content attribute and adds the category link
 * every time, whether or not the note already has an id. Reading sets the category id from the
 * relationship and copies the category's sequence from the matching included category. It also
 * fills the category name and the note text from attributes.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.models.organization.PlanNoteCategories;
import com.elrinix.pco.models.organization.PlanNoteCategory;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.models.plans.PlanNotes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanNoteApiStreamParser extends BaseApiStreamParser<PlanNote, PlanNotes> {

    public PlanNoteApiStreamParser(ApiParser<PlanNoteCategory, PlanNoteCategories> planNoteCategoryApiStreamParser) {
        super(PlanNote.class, PlanNotes.class);

        addRelatedDataParsingInfo("PlanNoteCategory",
                "plan_note_category", false, planNoteCategoryApiStreamParser);
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject json, PlanNote toAdd) {
        json.getAsJsonObject("attributes").
                addProperty("content", toAdd.getNote());

        // There is no new-note check here, so the category link goes out on every write, and a
        // category id of 7 is sent as "7".
        addRelatedData(json, "plan_note_category", "PlanNoteCategory", Integer.toString(toAdd.getCategoryId()));
    }

    /**
     * Copies the sequence of the included category matching the note's category onto the note.
     *
     * @param includedItem
     * @param modelInProgress
     */
    @Override
    protected void processIncludedDataItem(JsonApiDotOrgAware includedItem, PlanNote modelInProgress) {
        // Included items of other types are ignored, and so is any category whose id differs from
        // the note's current category id. With category id 4, only the included category 4
        // supplies its sequence.
        if (includedItem instanceof PlanNoteCategory) {
            if (modelInProgress.getCategoryId() == ((PlanNoteCategory) includedItem).getId()) {
                modelInProgress.setCategorySequence(((PlanNoteCategory) includedItem).getSequence());
            }
        }
    }

    @Override
    protected void processRelationship(String relName, JsonApiDotOrgAware relationshipData, PlanNote modelInProgress) {
        // Other relationship names are ignored; the cast relies on the registered category parser
        // producing a PlanNoteCategory.
        if ("plan_note_category".equals(relName)) {
            modelInProgress.setCategoryId(((PlanNoteCategory) relationshipData).getId());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanNote model) throws IOException {
        if (name.equals("category_name")) {
            model.setCategoryName(BaseStreamParser.readString(reader));
        } else if (name.equals("content")) {
            model.setNote(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
