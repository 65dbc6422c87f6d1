/*
 * Turns JSON:API records for a plan person category into PlanPersonCategory objects by reading
 * their scalar attributes and resolving three relationships: a list of team positions, one service
 * type and one default responder person. The team_positions data arrives as a container whose
 * items are appended to the category's positions list. Included records are then matched against
 * those entries by id and copied in, and the category's own id, name and service type id are
 * stamped onto each match. The two single relationships only record the related item's id on the
 * category.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.CategoryPositions;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PlanPersonCategoryApiStreamParser extends BaseApiStreamParser<PlanPersonCategory, PlanPersonCategories> {

    /**
     * Each registration ties a type name and a relationship key to the parser for that type.
     * team_positions is the only key registered with true, and it is the one handled by
     * processRelationships as a whole container. The other two keys reach processRelationship one
     * item at a time.
     */
    public PlanPersonCategoryApiStreamParser(ApiParser<CategoryPosition, CategoryPositions> teamPositionParser, ApiParser<ServiceType, ServiceTypes> serviceTypeParser, ApiParser<Person, People> personParser) {
        super(PlanPersonCategory.class, PlanPersonCategories.class);
        addRelatedDataParsingInfo("TeamPosition", "team_positions", true, teamPositionParser);
        addRelatedDataParsingInfo(ServiceType.class.getSimpleName(), "service_type", false, serviceTypeParser);
        addRelatedDataParsingInfo(Person.class.getSimpleName(), "default_responds_to", false, personParser);
    }

    @Override
    protected void processIncludedDataItem(JsonApiDotOrgAware item, PlanPersonCategory parent) {
        // Only CategoryPosition included items are used, and any other included type is ignored.
        // Every position in the list whose id matches is updated, so duplicate ids in the list all
        // receive the same data.
        if (item instanceof CategoryPosition) {
            for (CategoryPosition position : parent.getPositions()) {
                if (position.idMatches(item)) {
                    position.copyFrom((CategoryPosition) item);
                    // These values are taken from the parent as it stands when this runs. The name
                    // and service type id must already be set on the parent to carry over;
                    // otherwise the position gets whatever value the parent holds at that moment.
                    position.setCategoryId(parent.getId());
                    position.setCategoryName(parent.getName());
                    position.setServiceTypeId(parent.getServiceTypeId());
                }
            }
        }
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware item, PlanPersonCategory parent) {
        if ("service_type".equals(relationshipName)) {
            // Only the id is kept. The cast relies on the parser registered for this key having
            // produced a ServiceType.
            parent.setServiceTypeId(((ServiceType) item).getId());
        } else if ("default_responds_to".equals(relationshipName)) {
            parent.setDefaultRespondsTo(((Person) item).getId());
        }
    }

    @Override
    protected void processRelationships(String key, ModelContainer relatedDataContainer, PlanPersonCategory parent) {
        if ("team_positions".equals(key)) {
            // Items are appended rather than replacing the list, so existing positions stay. These
            // appended entries are the ones that processIncludedDataItem later fills in.
            parent.getPositions().addAll(relatedDataContainer.getDataItemList());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PlanPersonCategory item) throws IOException {
        // sequence is read as an int, assigned_directly and default_prepare_notifications as
        // booleans, and the other known keys as strings.
        if (name.equals("name")) {
            item.setName(BaseStreamParser.readString(reader));
        } else if (name.equals("sequence")) {
            item.setSequence(BaseStreamParser.readInt(reader));
        } else if (name.equals("schedule_to")) {
            item.setScheduleTo(BaseStreamParser.readString(reader));
        } else if (name.equals("assigned_directly")) {
            item.setAssignedDirectly(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("default_prepare_notifications")) {
            item.setDefaultPrepareNotifications(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("default_status")) {
            item.setDefaultStatus(BaseStreamParser.readString(reader));
        } else {
            // Unknown keys are consumed here so the reader is left at the next name.
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
