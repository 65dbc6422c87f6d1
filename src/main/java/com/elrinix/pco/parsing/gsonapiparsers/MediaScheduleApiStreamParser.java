/*
 * Parses media schedule resources and links each schedule to its plan and service type. The
 * constructor registers the plan and service type parsers under the plan and service_type
 * relationship names. processRelationship copies each related object's id onto the schedule, and
 * readAttribute stores the plan date strings and the service type name.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.media.MediaSchedule;
import com.elrinix.pco.models.media.MediaSchedules;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class MediaScheduleApiStreamParser extends BaseApiStreamParser<MediaSchedule, MediaSchedules> {

    public MediaScheduleApiStreamParser(ApiParser<Plan, Plans> plansApiParser, ApiParser<ServiceType, ServiceTypes> serviceTypesApiParser) {
        super(MediaSchedule.class, MediaSchedules.class);
        addRelatedDataParsingInfo("Plan", "plan", false, plansApiParser);
        addRelatedDataParsingInfo("ServiceType", "service_type", false, serviceTypesApiParser);
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware relationObject, MediaSchedule mediaSchedule) {
        // Each cast assumes the registered parser produced the matching type, Plan for plan and
        // ServiceType for service_type; another type throws ClassCastException. Unknown
        // relationship names are ignored.
        if ("plan".equals(relationshipName)) {
            Plan plan = (Plan)relationObject;
            mediaSchedule.setPlanId(plan.getId());
        } else  if ("service_type".equals(relationshipName)) {
            ServiceType serviceType = (ServiceType)relationObject;
            mediaSchedule.setServiceTypeId(serviceType.getId());
        }
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, MediaSchedule mediaSchedule) throws IOException {
        // All four attributes are kept as strings with no date parsing, and the comparisons are
        // case-sensitive.
        if (attributeName.equals("plan_dates")) {
            mediaSchedule.setPlanDates(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("plan_short_dates")) {
            mediaSchedule.setPlanShortDates(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("plan_sort_date")) {
            mediaSchedule.setPlanSortDate(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("service_type_name")) {
            mediaSchedule.setServiceTypeName(BaseStreamParser.readString(reader));
        } else {
            // Skipping by name keeps the reader aligned for the next attribute.
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
