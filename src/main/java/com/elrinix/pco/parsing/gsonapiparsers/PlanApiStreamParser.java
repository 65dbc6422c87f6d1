/*
 * Parses plan resources from a JSON:API stream and writes a plan's title when serialising. The
 * constructor registers seven relationships with the parsers passed in and flags only
 * attachment_types as a list; processRelationships handles that list, and processRelationship
 * handles the single ones. Single relationships keep either the related object (service type,
 * series, creator, updater) or only its id (next and previous plan). Included Series records
 * refresh the series already attached, and readAttribute maps the plan's scalar attributes and
 * skips the rest.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.AttachmentType;
import com.elrinix.pco.models.AttachmentTypes;
import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.models.plans.Series;
import com.elrinix.pco.models.plans.SeriesContainer;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;

public class PlanApiStreamParser extends BaseApiStreamParser<Plan, Plans> {

    public PlanApiStreamParser(
            ApiParser<ServiceType, ServiceTypes> serviceTypesApiParser,
            ApiParser<Plan, Plans> plansApiParser,
            ApiParser<AttachmentType, AttachmentTypes> attachmentTypesApiParser,
            ApiParser<Series, SeriesContainer> seriesContainerApiParser,
            ApiParser<Person, People> peopleApiParser
    ) {

        super(Plan.class, Plans.class);

        addRelatedDataParsingInfo("ServiceType", "service_type", false,
                serviceTypesApiParser);
        // The same plan parser serves both next_plan and previous_plan; only the relationship name
        // differs.
        addRelatedDataParsingInfo("Plan", "next_plan", false, plansApiParser);
        addRelatedDataParsingInfo("Plan", "previous_plan", false, plansApiParser);
        // true is passed only here, for the one relationship that processRelationships receives as
        // a container.
        addRelatedDataParsingInfo(
                "AttachmentType",
                "attachment_types",
                true,
                attachmentTypesApiParser
        );
        addRelatedDataParsingInfo("Series", "series", false, seriesContainerApiParser);

        // The creator and updater both use the people parser and are stored as Person objects.
        addRelatedDataParsingInfo(
                "Person", "created_by", false, peopleApiParser);
        addRelatedDataParsingInfo(
                "Person", "updated_by", false, peopleApiParser);

    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject tree, Plan model) {
        // Only the title is written, so every other plan field is left out of the outgoing
        // attributes. The tree must already hold an "attributes" object.
        JsonObject attributesObject = tree.getAsJsonObject("attributes");
        attributesObject.addProperty("title", model.getPlanTitle());
    }

    @Override
    protected void processIncludedDataItem(JsonApiDotOrgAware dataItem, Plan model) {
        if (dataItem instanceof Series) {
            // Data is copied only when a series relationship was stored and its id matches. An
            // included Series with a different id, or one arriving for a plan with no series,
            // changes nothing.
            if (model.getSeries() != null && model.getSeries().idMatches(dataItem)) {
                model.getSeries().copyFrom((Series) dataItem);
            }
        }
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware dataItem, Plan model) {
        if ("service_type".equals(relationshipName)) {
            // The service type is kept both as an id and as the object.
            ServiceType serviceType = (ServiceType)dataItem;
            model.setServiceTypeId(serviceType.getId());
            model.setServiceType(serviceType);
        }
        else if ("next_plan".equals(relationshipName)) {
            // Only the neighbouring plan's id is kept, and the Plan object itself is discarded.
            model.setNextPlanId(((Plan) dataItem).getId());
        }
        else if ("previous_plan".equals(relationshipName)) {
            model.setPrevPlanId(((Plan) dataItem).getId());
        }
        else if ("series".equals(relationshipName)) {
            model.setSeries((Series) dataItem);
        }
        else if ("created_by".equals(relationshipName)) {
            model.setCreatedBy((Person) dataItem);
        }
        else if ("updated_by".equals(relationshipName)) {
            model.setUpdatedBy((Person) dataItem);
        }
    }

    @Override
    protected void processRelationships(String relationshipName, ModelContainer container, Plan model) {
        if ("attachment_types".equals(relationshipName)) {
            // This is an unchecked cast: the container is assumed to hold AttachmentType items, as
            // registered for this relationship in the constructor.
            List<AttachmentType> attachmentTypes = (List<AttachmentType>) container.getDataItemList();
            List<String> attachmentTypeStrings = new ArrayList<String>();
            for (AttachmentType at : attachmentTypes) {
                attachmentTypeStrings.add(Integer.toString(at.getId()));
            }
            // Convert to comma separated list
            StringBuilder sb = new StringBuilder();
            for (String attachmentTypeId : attachmentTypeStrings) {
                // A separator goes before every id except the first, so ids 3, 7 and 12 give
                // "3,7,12". A single id gives just that id, and an empty relationship gives an
                // empty string.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(attachmentTypeId);
            }
            model.setCommaSeparatedAttachmentTypeIds(sb.toString());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, Plan model) throws IOException {
        if (name.equals("dates")) {
            model.setDates(readString(reader));
        }
        else if (name.equals("public")) {
            // The JSON key "public" is stored as publicFlag.
            model.setPublicFlag(readBoolean(reader));
        }
        else if (name.equals("created_at")) {
            model.setCreatedAt(readString(reader));
        }
        else if (name.equals("permissions")) {
            model.setPermissions(readString(reader));
        }
        else if (name.equals("updated_at")) {
            model.setUpdatedAt(readString(reader));
        }
        else if (name.equals("title")) {
            // title is stored as planTitle, which is the field addAttributesAndRelatedData writes
            // back under "title".
            model.setPlanTitle(readString(reader));
        }
        else if (name.equals("total_length")) {
            model.setTotalLength(readInt(reader));
        }
        else if (name.equals("files_expire_at")) {
            model.setFilesExpireAt(readString(reader));
        }
        else if (name.equals("items_count")) {
            model.setItemsCount(readInt(reader));
        }
        else if (name.equals("other_time_count")) {
            model.setOtherTimeCount(readInt(reader));
        }
        else if (name.equals("plan_notes_count")) {
            model.setPlanNotesCount(readInt(reader));
        }
        else if (name.equals("rehearsal_time_count")) {
            model.setRehearsalTimeCount(readInt(reader));
        }
        else if (name.equals("service_time_count")) {
            model.setServiceTimeCount(readInt(reader));
        }
        else if (name.equals("plan_people_count")) {
            model.setPlanPeopleCount(readInt(reader));
        }
        else if (name.equals("short_dates")) {
            model.setShortDates(readString(reader));
        }
        else if (name.equals("sort_date")) {
            model.setSortDate(readString(reader));
        }
        else if (name.equals("last_time_at")) {
            model.setLastTimeAt(readString(reader));
        }
        else if (name.equals("needed_positions_count")) {
            model.setNeededPositionsCount(readInt(reader));
        }
        else if (name.equals("attachments_count")) {
            model.setAttachmentsCount(readInt(reader));
        }
        else if (name.equals("multi_day")) {
            model.setMultiDay(readBoolean(reader));
        }
        else if (name.equals("series_title")) {
            model.setSeriesTitle(readString(reader));
        }
        else {
            // Any attribute not listed above is consumed, so the reader stays aligned on the next
            // name.
            skipValue(reader, name);
        }
    }

}
