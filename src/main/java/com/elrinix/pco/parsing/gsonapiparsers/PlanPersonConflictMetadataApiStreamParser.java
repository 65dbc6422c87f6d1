/*
 * Builds PlanPersonConflictMetadata objects from JSON:API data by reading four attributes and
 * turning two single relationships, last_schedule_plan and plan_person, into plain ids on the
 * item. The related Plan and PlanPerson objects are not stored on the item; only their ids are
 * set.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPersonConflictMetadata;
import com.elrinix.pco.models.plans.PlanPersonConflictMetadataContainer;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanPersonConflictMetadataApiStreamParser
        extends BaseApiStreamParser<PlanPersonConflictMetadata, PlanPersonConflictMetadataContainer> {

    public PlanPersonConflictMetadataApiStreamParser(
            ApiParser<Plan, Plans> planParser,
            ApiParser<PlanPerson, PlanPeople> planPersonParser
    ) {
        super(PlanPersonConflictMetadata.class, PlanPersonConflictMetadataContainer.class);
        // Both relationships are registered with false, so each reaches processRelationship as a
        // single item rather than a container.
        addRelatedDataParsingInfo(Plan.class.getSimpleName(), "last_schedule_plan", false, planParser);
        addRelatedDataParsingInfo(PlanPerson.class.getSimpleName(), "plan_person", false, planPersonParser);
    }

    @Override
    protected void processRelationship(String key, JsonApiDotOrgAware required, PlanPersonConflictMetadata parent) {
        // A key other than these two falls through and leaves the item unchanged.
        if ("last_schedule_plan".equals(key)) {
            parent.setLastSchedulePlanId(((Plan) required).getId());
        } else if ("plan_person".equals(key)) {
            parent.setPlanPersonId(((PlanPerson) required).getId());
        }
    }

    /**
     * preferred is stored as a string, and global_conflict is the only boolean read here. Any
     * other key is skipped so the reader moves past its value.
     */
    protected void readAttribute(String name, JsonReader reader, PlanPersonConflictMetadata item) throws IOException {
        if (name.equals("conflict_type")) {
            item.setConflictType(BaseStreamParser.readString(reader));
        } else if (name.equals("global_conflict")) {
            item.setGlobalConflict(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("message")) {
            item.setMessage(BaseStreamParser.readString(reader));
        } else if (name.equals("preferred")) {
            item.setPreferred(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
