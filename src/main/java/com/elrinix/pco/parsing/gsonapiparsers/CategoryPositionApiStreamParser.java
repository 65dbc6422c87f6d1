/*
 * Parses category position resources into CategoryPosition objects and links each one to its team.
 * The constructor registers the supplied team parser for the team relationship.
 * processRelationship then copies the related team's id onto the position, and readAttribute fills
 * the name.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.CategoryPositions;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class CategoryPositionApiStreamParser extends BaseApiStreamParser<CategoryPosition, CategoryPositions> {

    public CategoryPositionApiStreamParser(ApiParser<PlanPersonCategory, PlanPersonCategories> teamsApiParser) {
        super(CategoryPosition.class, CategoryPositions.class);
        addRelatedDataParsingInfo("Team", "team", false, teamsApiParser);
    }


    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware relationObject, CategoryPosition categoryPosition) {
        // Other relationship names are ignored. The cast assumes the team parser yields a
        // PlanPersonCategory; any other type throws ClassCastException.
        if ("team".equals(relationshipName)) {
            PlanPersonCategory planPersonCategory = (PlanPersonCategory)relationObject;
            categoryPosition.setCategoryId(planPersonCategory.getId());
        }

    }


    @Override
    protected void readAttribute(String attributeName, JsonReader reader, CategoryPosition categoryPosition) throws IOException {
        if (attributeName.equals("name")) {
            // The value is read once into a local because the stream consumes it, and the same
            // string becomes both the name and the position.
            String readName = BaseStreamParser.readString(reader);
            categoryPosition.setName(readName);
            categoryPosition.setPosition(readName);
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
