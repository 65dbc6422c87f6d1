/*
 * Converts plan position records between JSON:API and PlanPosition in both directions. When
 * reading, it takes quantity, the scheduled-to value and the position name from the attributes,
 * and the team, team position and time relationships become ids. Included team records then fill
 * in the category name and sequence. When writing, it always emits quantity, and it adds
 * relationships only for an item whose id is 0.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.CategoryPositions;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanPositions;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanPositionApiStreamParser extends BaseApiStreamParser<PlanPosition, PlanPositions> {

    public PlanPositionApiStreamParser(
            ApiParser<PlanPersonCategory, PlanPersonCategories> teamParser,
            ApiParser<CategoryPosition, CategoryPositions> teamPositionParser,
            ApiParser<PlanTime, PlanTimes> planTimeParser
    ) {
        super(PlanPosition.class, PlanPositions.class);
        // The literal type names Team and TeamPosition must match the ones used in
        // addAttributesAndRelatedData when writing, because both sides refer to the same
        // relationship types.
        addRelatedDataParsingInfo("Team", "team", false, teamParser);
        addRelatedDataParsingInfo("TeamPosition", "team_position", false, teamPositionParser);
        addRelatedDataParsingInfo(PlanTime.class.getSimpleName(), "time", false, planTimeParser);
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject writer, PlanPosition item) {
        // Quantity is written for every item, whatever its id.
        writer.getAsJsonObject("attributes").addProperty("quantity", item.getQuantity());
        // Relationships are written only when the id is 0. For example, an item with id 0,
        // category 5 and position 9 gets team 5 and team_position 9, while an item with id 12 gets
        // only the quantity attribute.
        if (item.getId() == 0) {
            addRelatedData(writer, "team", "Team", Integer.toString(item.getCategoryId()));
            addRelatedData(writer, "team_position", "TeamPosition", Integer.toString(item.getCategoryPositionId()));
            // The time relationship is added only when the category schedule-to value is exactly
            // the string time. For any other value, including null, timeId is not written.
            if ("time".equals(item.getCategoryScheduleTo())) {
                addRelatedData(writer, "time", PlanTime.class.getSimpleName(), Integer.toString(item.getTimeId()));
            }
        }
    }

    @Override
    protected void processIncludedDataItem(JsonApiDotOrgAware item, PlanPosition parent) {
        if (item instanceof PlanPersonCategory) {
            // The category id must already be set from the team relationship for this match to
            // succeed. If the ids do not match, the name and sequence stay unset.
            if (parent.getCategoryId() == ((PlanPersonCategory) item).getId()) {
                parent.setCategoryName(((PlanPersonCategory) item).getName());
                parent.setCategorySequence(((PlanPersonCategory) item).getSequence());
            }
        }
    }

    @Override
    protected void processRelationship(String key, JsonApiDotOrgAware required, PlanPosition parent) {
        // Each relationship stores only the related item's id. The cast depends on the parser
        // registered for that key.
        if ("team".equals(key)) {
            parent.setCategoryId(((PlanPersonCategory) required).getId());
        } else if ("team_position".equals(key)) {
            parent.setCategoryPositionId(((CategoryPosition) required).getId());
        } else if ("time".equals(key)) {
            parent.setTimeId(((PlanTime) required).getId());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanPosition item) throws IOException {
        if (name.equals("quantity")) {
            item.setQuantity(BaseStreamParser.readInt(reader));
        } else if (name.equals("scheduled_to")) {
            // The scheduled_to attribute feeds the same field that the write path checks before
            // adding the time relationship.
            item.setCategoryScheduleTo(BaseStreamParser.readString(reader));
        } else if (name.equals("team_position_name")) {
            // team_position_name is stored as the position.
            item.setPosition(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
