/*
 * Converts time-split team settings in both directions: it reads assigned_to, the team and the
 * time preference options into a MinistryTimeSplitTeamsAttributes, and writes the same data into
 * an outgoing JSON object. Relationships keep only ids. The outgoing side uses the same
 * relationship names the reading side handles.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributesContainer;
import com.elrinix.pco.models.plans.TimePreferenceOption;
import com.elrinix.pco.models.plans.TimePreferenceOptions;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;

public class MinistryTimeSplitTeamsAttributesApiStreamParser extends BaseApiStreamParser<MinistryTimeSplitTeamsAttributes, MinistryTimeSplitTeamsAttributesContainer> {

    public MinistryTimeSplitTeamsAttributesApiStreamParser(ApiParser<PlanPersonCategory, PlanPersonCategories> teamParser,
                                                           ApiParser<TimePreferenceOption, TimePreferenceOptions> timePreferenceOptionParser) {
        super(MinistryTimeSplitTeamsAttributes.class, MinistryTimeSplitTeamsAttributesContainer.class);
        // The flag is false for team, which processRelationship takes one item at a time. It is
        // true for time_preference_options, which processRelationships takes as a list.
        addRelatedDataParsingInfo("Team", "team", false, teamParser);
        addRelatedDataParsingInfo("TimePreferenceOption", "time_preference_options", true, timePreferenceOptionParser);
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject obj, MinistryTimeSplitTeamsAttributes modelEntity) {
        JsonObject attrsObj = obj.getAsJsonObject("attributes");
        attrsObj.addProperty("assigned_to", modelEntity.getAssignedTo());
        // The team relationship is written only while the id is 0. Once the entity has a nonzero
        // id, the team is left out of the output.
        if(modelEntity.getId() == 0) {
            addRelatedData(obj, "team", "Team", Integer.toString(modelEntity.getTeamId()));
        }
        // Service time ids become strings, e.g. [12, 15] gives ["12", "15"]. A null or empty list
        // leaves this empty, and addRelatedDatas is still called with it.
        List<String> prefRelatedIds = new ArrayList<>();
        if(modelEntity.getIncludedRegularServiceTimes() != null && modelEntity.getIncludedRegularServiceTimes().size() > 0) {
            for (Integer pref : modelEntity.getIncludedRegularServiceTimes()) {
                prefRelatedIds.add(Integer.toString(pref));
            }
        }
        addRelatedDatas(obj, "time_preference_options", "TimePreferenceOption", prefRelatedIds);
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware dataItem, MinistryTimeSplitTeamsAttributes modelEntity) {
        if("team".equals(relationshipName)) {
            // The cast holds because team is registered with the PlanPersonCategory parser; only
            // its id is kept.
            modelEntity.setTeamId(((PlanPersonCategory) dataItem).getId());
        }
    }

    @Override
    protected void processRelationships(String relationshipName, ModelContainer modelContainer, MinistryTimeSplitTeamsAttributes modelEntity) {
        if("time_preference_options".equals(relationshipName)) {
            // Appends to the existing list without replacing it, so getIncludedRegularServiceTimes
            // must return a non-null, mutable list.
            for(TimePreferenceOption option: (List<TimePreferenceOption>) modelContainer.getDataItemList()) {
                modelEntity.getIncludedRegularServiceTimes().add(option.getId());
            }
        }
    }

    @Override
    protected void readAttribute(String attrName, JsonReader r, MinistryTimeSplitTeamsAttributes modelEntity) throws IOException {
       if (attrName.equals("assigned_to")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setAssignedTo(value);
        } else {
            BaseStreamParser.skipValue(r, attrName);
        }
    }
}
