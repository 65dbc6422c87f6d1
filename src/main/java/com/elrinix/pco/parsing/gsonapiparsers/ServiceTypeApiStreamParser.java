/*
 * Reads a JSON:API service type into a ServiceType model. The list relation
 * "time_preference_options" appends RegularServiceTime entries to the model's list. Included
 * resources of that class are then merged into the entries whose id matches, and those entries
 * also get this service type's id. The single relation "parent" becomes a parent id.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.RegularServiceTime;
import com.elrinix.pco.models.organization.RegularServiceTimes;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class ServiceTypeApiStreamParser extends BaseApiStreamParser<ServiceType, ServiceTypes> {

    /**
     * The second parser decodes the "parent" relation, whose type string is "Folder" but whose
     * objects are ServiceType instances.
     */
    public ServiceTypeApiStreamParser(
            ApiParser<RegularServiceTime, RegularServiceTimes> regularServiceTimeParser,
            ApiParser<ServiceType, ServiceTypes> minChildServiceTypeParser) {
        super(ServiceType.class, ServiceTypes.class);

        addRelatedDataParsingInfo("TimePreferenceOption", "time_preference_options", true, regularServiceTimeParser);
        addRelatedDataParsingInfo("Folder", "parent", false, minChildServiceTypeParser);
    }

    /**
     * Included items that are not RegularServiceTime, or whose id matches no entry already in the
     * list, are dropped, so merging only fills entries that the relationship step has added.
     */
    @Override
    protected void processIncludedDataItem(JsonApiDotOrgAware dataItem, ServiceType objectBeingBuilt) {
        // copies side-loaded time preference options into the matching service times
        if (dataItem instanceof RegularServiceTime) {
            for (RegularServiceTime serviceTime : objectBeingBuilt.getRegularServiceTimes()) {
                if (serviceTime.idMatches(dataItem)) {
                    serviceTime.copyFrom((RegularServiceTime) dataItem);
                    // Runs after copyFrom, so the id set here wins over any service type id that
                    // copyFrom wrote.
                    serviceTime.setServiceTypeId(objectBeingBuilt.getId());
                }
            }
        }
    }

    @Override
    protected void processRelationship(String relationName, JsonApiDotOrgAware data, ServiceType objectBeingBuilt) {
        if("parent".equals(relationName)) {
            objectBeingBuilt.setParentId(((ServiceType) data).getId());
        }
    }

    @Override
    protected void processRelationships(String relationName, ModelContainer relatedDatas, ServiceType objectBeingBuilt) {
        if("time_preference_options".equals(relationName)) {
            // Appends to the existing list rather than replacing it, which requires
            // getRegularServiceTimes to return a non-null list.
            objectBeingBuilt.getRegularServiceTimes().addAll(relatedDatas.getDataItemList());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, ServiceType objectBeingBuilt) throws IOException {
        if(name.equals("name")) {
            objectBeingBuilt.setName(BaseStreamParser.readString(reader));
        }
        else if(name.equals("sequence")) {
            objectBeingBuilt.setSequence(BaseStreamParser.readInt(reader));
        }
        else if(name.equals("permissions")) {
            objectBeingBuilt.setPermissions(BaseStreamParser.readString(reader));
        }
        else if(name.equals("container")) {
            objectBeingBuilt.setContainer(BaseStreamParser.readString(reader));
        }
        else if(name.equalsIgnoreCase("attachment_types_enabled")) {
            objectBeingBuilt.setAttachmentTypesEnabled(BaseStreamParser.readBoolean(reader));
        }
        else if(name.equalsIgnoreCase("frequency")) {
            objectBeingBuilt.setFrequency(BaseStreamParser.readString(reader));
        }
        else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
