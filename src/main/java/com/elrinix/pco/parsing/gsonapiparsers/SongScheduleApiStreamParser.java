/*
 * Reads scheduled song instances from API responses and links each one to its service type, plan,
 * arrangement and key. The constructor registers one related-data parser for each of these
 * relationships. processRelationship then keeps only the id of each included resource on the
 * instance. readAttribute copies four string attributes and skips every other attribute name so
 * the reader moves on.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Arrangements;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Keys;
import com.elrinix.pco.models.songs.SongScheduledInstance;
import com.elrinix.pco.models.songs.SongScheduledInstances;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class SongScheduleApiStreamParser extends BaseApiStreamParser<SongScheduledInstance, SongScheduledInstances> {

    /**
     * Each injected parser is registered under the relationship name that processRelationship
     * checks, so a relationship added here also needs a matching branch there before anything is
     * stored for it.
     */
    public SongScheduleApiStreamParser(ApiParser<ServiceType, ServiceTypes> serviceTypeParser,
                                       ApiParser<Plan, Plans> planParser,
                                       ApiParser<Arrangement, Arrangements> arrangementParser,
                                       ApiParser<Key, Keys> keyParser) {
        super(SongScheduledInstance.class, SongScheduledInstances.class);

        addRelatedDataParsingInfo("ServiceType", "service_type", false, serviceTypeParser);
        addRelatedDataParsingInfo("Plan", "plan", false, planParser);
        addRelatedDataParsingInfo("Arrangement", "arrangement", false, arrangementParser);
        addRelatedDataParsingInfo("Key", "key", false, keyParser);
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware included, SongScheduledInstance data) {
        if ("service_type".equals(relationshipName)) {
            data.setServiceTypeId(((ServiceType)included).getId());
        } else if ("plan".equals(relationshipName)) {
            data.setPlanId(((Plan)included).getId());
        } else if ("arrangement".equals(relationshipName)) {
            data.setArrangementId(((Arrangement)included).getId());
        } else if ("key".equals(relationshipName)) {
            data.setKeyId(((Key)included).getId());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, SongScheduledInstance songSchedule) throws IOException {

        if (name.equals("arrangement_name")) {
            songSchedule.setArrangementName(BaseStreamParser.readString(reader));
        } else if (name.equals("key_name")) {
            songSchedule.setKeyName(BaseStreamParser.readString(reader));
        } else if (name.equals("plan_dates")) {
            songSchedule.setPlanDates(BaseStreamParser.readString(reader));
        } else if (name.equals("service_type_name")) {
            // service_type_name fills the service type text, which is kept apart from the service
            // type id set through the service_type relationship.
            songSchedule.setServiceType(BaseStreamParser.readString(reader));
        } else {
            // Unhandled attribute names are passed to skipValue, which consumes the value so the
            // JsonReader sits at the next name.
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
