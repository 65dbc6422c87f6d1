/*
 * Converts signup sheets in both directions. readAttribute and processRelationship fill a
 * SignupSheet from a JSON:API resource, with the related plan, team position and team reduced to
 * ids. addAttributesAndRelatedData writes the model back into an outgoing JSON object. The
 * relation names "team" and "team_position" and the attribute "team_name" map onto the model's
 * category fields.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.CategoryPositions;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.models.plans.SignupSheet;
import com.elrinix.pco.models.plans.SignupSheets;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class SignupSheetApiStreamParser extends BaseApiStreamParser<SignupSheet, SignupSheets> {



    /**
     * Each relation has its own parser; the type strings given here are the same ones written out
     * in addAttributesAndRelatedData.
     */
    public SignupSheetApiStreamParser(ApiParser<Plan, Plans> planParser,
                                      ApiParser<CategoryPosition, CategoryPositions> categoryPositionParser,
                                      ApiParser<PlanPersonCategory, PlanPersonCategories> categoryParser) {
        super(SignupSheet.class, SignupSheets.class);
        addRelatedDataParsingInfo("Plan", "plan", false, planParser);
        addRelatedDataParsingInfo("TeamPosition", "team_position", false, categoryPositionParser);
        addRelatedDataParsingInfo("Team", "team", false, categoryParser);

    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject objBuilder, SignupSheet data) {
        // Expects objBuilder to already hold an "attributes" object; getAsJsonObject returns null
        // if it is absent, and the addProperty calls would then throw NullPointerException.
        JsonObject attributes = objBuilder.getAsJsonObject("attributes");
        // These six attributes are written whatever their values, unlike the relations below.
        attributes.addProperty("display_times", data.getDisplayTimes());
        attributes.addProperty("group_key", data.getGroupKey());
        attributes.addProperty("position_name", data.getPositionName());
        attributes.addProperty("sort_date", data.getSortDate());
        attributes.addProperty("team_name", data.getCategoryName());
        attributes.addProperty("title", data.getTitle());

        // -1 marks an absent relation, which is left out. For example, planId 42 writes relation
        // "plan" with type "Plan" and id "42", while -1 writes nothing.
        if (data.getPlanId() != -1) {
            addRelatedData(objBuilder, "plan", "Plan", Integer.toString(data.getPlanId()));
        }
        if (data.getCategoryPositionId() != -1) {
            addRelatedData(objBuilder, "team_position", "TeamPosition", Integer.toString(data.getCategoryPositionId()));
        }
        if (data.getCategoryId() != -1) {
            addRelatedData(objBuilder, "team", "Team", Integer.toString(data.getCategoryId()));
        }

    }

    /**
     * The casts depend on the parsers registered for each name; other relation names are ignored.
     */
    @Override
    protected void processRelationship(String relationName, JsonApiDotOrgAware data, SignupSheet objectBeingBuilt) {
        if ("plan".equals(relationName)) {
            objectBeingBuilt.setPlanId(((Plan) data).getId());
        }
        else if ("team_position".equals(relationName)) {
            objectBeingBuilt.setCategoryPositionId(((CategoryPosition) data).getId());
        }
        else if ("team".equals(relationName)) {
            objectBeingBuilt.setCategoryId(((PlanPersonCategory) data).getId());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, SignupSheet objectBeingBuilt) throws IOException {
        if(name.equals("display_times")) {
            objectBeingBuilt.setDisplayTimes(BaseStreamParser.readString(reader));
        }
        else if(name.equals("group_key")) {
            objectBeingBuilt.setGroupKey(BaseStreamParser.readString(reader));
        }
        else if(name.equals("position_name")) {
            objectBeingBuilt.setPositionName(BaseStreamParser.readString(reader));
        }
        else if(name.equals("sort_date")) {
            objectBeingBuilt.setSortDate(BaseStreamParser.readString(reader));
        }
        else if(name.equals("sort_index")) {
            // sort_index is the only numeric attribute; it is read here but is not among the
            // attributes written back.
            objectBeingBuilt.setSortIndex(BaseStreamParser.readInt(reader));
        }
        else if(name.equals("team_name")) {
            objectBeingBuilt.setCategoryName(BaseStreamParser.readString(reader));
        }
        else if(name.equals("title")) {
            objectBeingBuilt.setTitle(BaseStreamParser.readString(reader));
        }
        else {
            // Unknown attributes are skipped so the reader moves past their values.
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
