/*
 * Maps people scheduled on a plan between JSON and PlanPerson models, with injected parsers
 * resolving the team, person, responder, plan, plan time and service type relationships. Writing
 * always sends the position name, the notes, the team link and a times list. A nonzero id adds
 * status, the notification flag and a responds_to link, while id 0 sends a person link instead.
 * Reading fills single ids in processRelationship, turns the two plan time lists into a
 * comma-joined string and an id list, and copies team details from the matching included category.
 * The times string is shared: it is joined on read and split on write.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.stream.JsonReader;

public class PlanPersonApiStreamParser extends BaseApiStreamParser<PlanPerson, PlanPeople> {

    public PlanPersonApiStreamParser(ApiParser<PlanPersonCategory, PlanPersonCategories> planPersonCategoryApiStreamParser,
                                     ApiParser<Person, People> personApiStreamParser,
                                     ApiParser<PlanTime, PlanTimes> planTimeApiStreamParser,
                                     ApiParser<Plan, Plans> planApiStreamParser,
                                     ApiParser<ServiceType, ServiceTypes> serviceTypeApiStreamParser) {
        super(PlanPerson.class, PlanPeople.class);

        // The team relationship is typed Team but parsed by the plan person category parser, so
        // its data arrives as a PlanPersonCategory.
        addRelatedDataParsingInfo("Team",
                "team", false, planPersonCategoryApiStreamParser);
        addRelatedDataParsingInfo("Person",
                "person", false, personApiStreamParser);
        // The same person parser is registered twice, for person and for responds_to;
        // processRelationship keeps the two ids apart by relationship name.
        addRelatedDataParsingInfo("Person",
                "responds_to", false, personApiStreamParser);
        // The two plan time relationships registered with true are the ones read as lists in
        // processRelationships rather than as single items.
        addRelatedDataParsingInfo("PlanTime",
                "times", true, planTimeApiStreamParser);
        addRelatedDataParsingInfo("Plan",
                "plan", false, planApiStreamParser);
        addRelatedDataParsingInfo("PlanTime",
                "declined_plan_times", true, planTimeApiStreamParser);
        addRelatedDataParsingInfo("ServiceType",
                "service_type", false, serviceTypeApiStreamParser);
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject json, PlanPerson toAdd) {
        // The local named position holds the whole attributes object, and every attribute below is
        // written into it.
        JsonObject position = json.getAsJsonObject("attributes");
        position.addProperty("team_position_name", toAdd.getPosition());
        position.addProperty("notes", toAdd.getNotes());

        // A nonzero id takes the update branch. Id 0 links the person being scheduled and leaves
        // out the status, the notification flag and the responder.
        if (toAdd.getId() != 0) {

            position.addProperty("status", toAdd.getStatus());
            position.addProperty("prepare_notification", toAdd.isPrepareNotification());

            addRelatedData(json, "responds_to", "Person", Integer.toString(toAdd.getRespondsToId()), true);

        } else {
            addRelatedData(json, "person", "Person", Integer.toString(toAdd.getPersonId()));
        }
        addRelatedData(json, "team", "Team", Integer.toString(toAdd.getCategoryId()));

        List<String> timeIds = new ArrayList<>();

        // A null or empty times value sends an empty list. "11,12" splits into "11" and "12",
        // which go out as two PlanTime links.
        if (toAdd.getTimes() != null && !"".equals(toAdd.getTimes())) {
            String[] timeIdsArray = toAdd.getTimes().split(",");
            if (timeIdsArray.length > 0) {
                timeIds.addAll(Arrays.asList(timeIdsArray));
            }
        }

        addRelatedDatas(json, "times", "PlanTime", timeIds);
    }

    @Override
    protected void processIncludedDataItem(JsonApiDotOrgAware includedItem, PlanPerson modelInProgress) {
        if (includedItem instanceof PlanPersonCategory) {
            // Copies the name, sequence and schedule-to only from the included category whose id
            // equals the person's current category id, so other teams in the included data leave
            // the model unchanged.
            if (modelInProgress.getCategoryId() == ((PlanPersonCategory) includedItem).getId()) {
                modelInProgress.setCategoryName(((PlanPersonCategory) includedItem).getName());
                modelInProgress.setCategorySequence(((PlanPersonCategory) includedItem).getSequence());
                modelInProgress.setCategoryScheduleTo(((PlanPersonCategory) includedItem).getScheduleTo());
            }
        }
    }

    @Override
    protected void processRelationship(String relName, JsonApiDotOrgAware relationshipData, PlanPerson modelInProgress) {
        // Any other relationship name has no effect; each cast relies on the registered parser
        // producing that model type.
        if ("team".equals(relName)) {
            modelInProgress.setCategoryId(((PlanPersonCategory) relationshipData).getId());
        } else if ("person".equals(relName)) {
            modelInProgress.setPersonId(((Person) relationshipData).getId());
        } else if ("responds_to".equals(relName)) {
            modelInProgress.setRespondsToId(((Person) relationshipData).getId());
        } else if ("plan".equals(relName)) {
            modelInProgress.setPlanId(((Plan) relationshipData).getId());
        } else if ("service_type".equals(relName)) {
            modelInProgress.setServiceTypeId(((ServiceType) relationshipData).getId());
        }
    }

    @Override
    protected void processRelationships(String relName, ModelContainer relationshipData, PlanPerson modelInProgress) {
        if ("times".equals(relName)) {
            List<String> assignedPlanTimeIds = new ArrayList<String>();
            // Plan times 11 and 12 give "11,12", and an empty list gives an empty string; either
            // result replaces any earlier times value.
            for (PlanTime planTime : (List<PlanTime>) relationshipData.getDataItemList()) {
                assignedPlanTimeIds.add(Integer.toString(planTime.getId()));
            }
            // Serialize Ids to comma delimited list
            StringBuilder sb = new StringBuilder();
            for (String planTimeId : assignedPlanTimeIds) {
                // A comma goes before every id except the first, so the string has no leading or
                // trailing comma.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(planTimeId);
            }
            modelInProgress.setTimes(sb.toString());
        } else if ("declined_plan_times".equals(relName)) {
            for (PlanTime planTime : (List<PlanTime>) relationshipData.getDataItemList()) {
                // Declined ids are appended to the model's existing list, so ids already there
                // stay and repeats are added again.
                modelInProgress.getDeclinedTimeIds().add(planTime.getId());
            }
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanPerson model) throws IOException {
        // Names match ignoring case here, so Status or STATUS also sets the status.
        if (name.equalsIgnoreCase("team_position_name")) {
            model.setPosition(BaseStreamParser.readString(reader));
        } else if (name.equalsIgnoreCase("prepare_notification")) {
            model.setPrepareNotification(BaseStreamParser.readBoolean(reader));
        } else if (name.equalsIgnoreCase("notes")) {
            model.setNotes(BaseStreamParser.readString(reader));
        } else if (name.equalsIgnoreCase("name")) {
            model.setPersonName(BaseStreamParser.readString(reader));
        } else if (name.equalsIgnoreCase("status")) {
            model.setStatus(BaseStreamParser.readString(reader));
        } else if (name.equalsIgnoreCase("photo_thumbnail")) {
            model.setPersonPhotoThumbnail(BaseStreamParser.readString(reader));
        } else if (name.equalsIgnoreCase("can_accept_partial")) {
            model.setCanAcceptPartial(BaseStreamParser.readBoolean(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
