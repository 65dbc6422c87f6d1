/*
 * Turns a JSON:API schedule resource into a Schedule model. Attribute values are read one by one
 * from a streaming JsonReader into the model. Each related resource is decoded by one of the six
 * parsers given to the constructor and reduced to its id. Single relations arrive through
 * processRelationship and the list relation "times" through processRelationships. Both dispatch on
 * the relation name rather than the resource type, because the Person type appears under two
 * names.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.Organizations;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.people.Schedules;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;

/**
 * Instances of this class are able to read
 * Schedule and Schedules models
 * from their corresponding API response (JSON:API
 * string) representations
 */

public class ScheduleApiStreamParser extends BaseApiStreamParser<Schedule, Schedules> {


    /**
     * Takes one parser per related resource type; the person parser is used for both "person" and
     * "responds_to_person", so both relations decode to Person objects.
     */
    public ScheduleApiStreamParser(ApiParser<Person, People> personParser,
                                   ApiParser<ServiceType, ServiceTypes> serviceTypeParser,
                                   ApiParser<Organization, Organizations> organizationParser,
                                   ApiParser<PlanPerson, PlanPeople> planPersonParser,
                                   ApiParser<Plan, Plans> planParser,
                                   ApiParser<PlanTime, PlanTimes> planTimeParser) {
        super(Schedule.class, Schedules.class);

        // The third argument is false for every single-valued relation here and true only for
        // "times", the one relation handled as a list in processRelationships.
        addRelatedDataParsingInfo("Person", "person", false, personParser);
        addRelatedDataParsingInfo("ServiceType", "service_type", false, serviceTypeParser);
        addRelatedDataParsingInfo("Organization", "organization", false, organizationParser);
        addRelatedDataParsingInfo("PlanPerson", "plan_person", false, planPersonParser);
        addRelatedDataParsingInfo("Plan", "plan", false, planParser);
        // Same type string and parser as "person"; only the relation name tells the two apart,
        // which is why processRelationship compares names.
        addRelatedDataParsingInfo("Person", "responds_to_person", false, personParser);

        addRelatedDataParsingInfo("PlanTime", "times", true, planTimeParser);
    }

    @Override
    protected void processRelationship(String relationName, JsonApiDotOrgAware data, Schedule objectBeingBuilt) {
        // Each cast holds only while the parser registered under that name yields that class, so
        // changing a registration without the matching cast throws ClassCastException. Unlisted
        // names leave the schedule unchanged.
        if ("person".equals(relationName)) {
            objectBeingBuilt.setPersonId(((Person) data).getId());
        }
        else if ("service_type".equals(relationName)) {
            objectBeingBuilt.setServiceTypeId(((ServiceType) data).getId());
        }
        else if ("organization".equals(relationName)) {
            objectBeingBuilt.setOrganizationId(((Organization) data).getId());
        }
        else if ("plan_person".equals(relationName)) {
            objectBeingBuilt.setPlanPersonId(((PlanPerson) data).getId());
        }
        else if ("plan".equals(relationName)) {
            objectBeingBuilt.setPlanId(((Plan) data).getId());
        }
        else if ("responds_to_person".equals(relationName)) {
            // Stored in a separate field from the person id, so the scheduled person and the
            // responder can differ.
            objectBeingBuilt.setRespondsToId(((Person) data).getId());
        }
    }

    @Override
    protected void processRelationships(String relationName, ModelContainer relatedDatas, Schedule objectBeingBuilt) {
        // Other list relations are ignored. The unchecked cast trusts that the container came from
        // the PlanTime parser registered for "times".
        if ("times".equals(relationName)) {
            // Builds a fresh list in container order, e.g. times with ids 7 and 9 give [7, 9];
            // setTimeIds receives this new list rather than merging into an old one.
            List<Integer> timeIds = new ArrayList<>();
            for (PlanTime time : (List<PlanTime>) relatedDatas.getDataItemList()) {
                timeIds.add(time.getId());
            }
            objectBeingBuilt.setTimeIds(timeIds);
        }
    }

    /**
     * Each branch must consume exactly one JSON value so the reader stays on the next attribute
     * name; unrecognised names fall through to skipValue for the same reason.
     */
    @Override
    protected void readAttribute(String name, JsonReader reader, Schedule objectBeingBuilt) throws IOException {
        if(name.equals("status")) {
            objectBeingBuilt.setStatus(BaseStreamParser.readString(reader));
        }
        else if(name.equals("sort_date")) {
            objectBeingBuilt.setSortDate(BaseStreamParser.readString(reader));
        }
        else if(name.equals("service_type_name")) {
            objectBeingBuilt.setServiceTypeName(BaseStreamParser.readString(reader));
        }
        else if(name.equals("person_name")) {
            objectBeingBuilt.setPersonName(BaseStreamParser.readString(reader));
        }
        else if(name.equals("team_name")) {
            objectBeingBuilt.setTeamName(BaseStreamParser.readString(reader));
        }
        else if(name.equals("team_position_name")) {
            objectBeingBuilt.setTeamPositionName(BaseStreamParser.readString(reader));
        }
        else if(name.equals("dates")) {
            objectBeingBuilt.setDates(BaseStreamParser.readString(reader));
        }
        else if(name.equals("short_dates")) {
            objectBeingBuilt.setShortDates(BaseStreamParser.readString(reader));
        }
        else if(name.equals("organization_name")) {
            objectBeingBuilt.setOrganizationName(BaseStreamParser.readString(reader));
        }
        else if(name.equals("can_accept_partial")) {
            // can_accept_partial and plan_visible are the only booleans; every other recognised
            // attribute, the date fields included, is kept as a string.
            objectBeingBuilt.setCanAcceptPartial(BaseStreamParser.readBoolean(reader));
        }
        else if(name.equals("position_display_times")) {
            objectBeingBuilt.setPositionDisplayTimes(BaseStreamParser.readString(reader));
        }
        else if(name.equals("decline_reason")) {
            objectBeingBuilt.setDeclineReason(BaseStreamParser.readString(reader));
        }
        else if(name.equals("plan_visible")) {
            objectBeingBuilt.setPlanVisible(BaseStreamParser.readBoolean(reader));
        }
        else {
            // Skipping instead of failing lets the payload carry attributes this model does not
            // track.
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
