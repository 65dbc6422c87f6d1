/*
 * Maps plan item times between JSON and PlanItemTime, linking each time to its item, plan time and
 * plan through the three injected parsers. On write it always sends the exclude flag, and it adds
 * the plan and plan_time links only for a model whose id is -1. On read, the three single
 * relationships set the plan item, time and plan ids. The exclude, live_start_at and live_end_at
 * attributes fill the flag and the two live timestamps, which are kept as strings.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanItemTimes;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanItemTimeApiStreamParser extends BaseApiStreamParser<PlanItemTime, PlanItemTimes> {

    public PlanItemTimeApiStreamParser(ApiParser<PlanItem, PlanItems> planItemApiStreamParser,
                                       ApiParser<PlanTime, PlanTimes> planTimeApiStreamParser,
                                       ApiParser<Plan, Plans> plansApiStreamParser) {
        super(PlanItemTime.class, PlanItemTimes.class);

        // Each registration pairs a type with a relationship name and the parser for that type;
        // these names are the ones processRelationship compares against.
        addRelatedDataParsingInfo("Item",
                "item", false, planItemApiStreamParser);
        addRelatedDataParsingInfo("PlanTime",
                "plan_time", false, planTimeApiStreamParser);
        addRelatedDataParsingInfo("Plan",
                "plan", false, plansApiStreamParser);

    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject json, PlanItemTime toAdd) {
        json.getAsJsonObject("attributes").
                addProperty("exclude", toAdd.isExclude());

        // plan and plan time are only sent when creating a new item time
        if(toAdd.getId() == -1) {
            // The ids go out as strings, so plan 42 and time 7 become "42" and "7".
            addRelatedData(json, "plan", "Plan", Integer.toString(toAdd.getPlanId()));
            addRelatedData(json, "plan_time", "PlanTime", Integer.toString(toAdd.getTimeId()));
        }
    }


    @Override
    protected void processRelationship(String relName, JsonApiDotOrgAware relationshipData, PlanItemTime modelInProgress) {
        // A relationship name that matches none of the three branches is ignored.
        if ("item".equals(relName)) {
            modelInProgress.setPlanItemId(((PlanItem) relationshipData).getId());
        } else if ("plan_time".equals(relName)) {
            modelInProgress.setTimeId(((PlanTime) relationshipData).getId());
        }  else if ("plan".equals(relName)) {
            modelInProgress.setPlanId(((Plan) relationshipData).getId());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanItemTime model) throws IOException {
        if (name.equals("exclude")) {
            model.setExclude(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("live_end_at")) {
            // Both live timestamps are copied as raw strings, with no date parsing.
            model.setLiveEnd(BaseStreamParser.readString(reader));
        } else if (name.equals("live_start_at")) {
            model.setLiveStart(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
