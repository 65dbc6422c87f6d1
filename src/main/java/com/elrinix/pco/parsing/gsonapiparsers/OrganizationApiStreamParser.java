/*
 * Fills an Organization from an organization resource's attributes, using a reader that matches
 * each value's JSON type. Booleans are used for feature flags, ints for counts and ids, and
 * strings for names and the time zone. date_format is the only attribute converted instead of
 * copied as read.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.Organizations;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class OrganizationApiStreamParser extends BaseApiStreamParser<Organization, Organizations> {

    public OrganizationApiStreamParser() {
        super(Organization.class, Organizations.class);
    }

    @Override
    protected void readAttribute(String attrName, JsonReader r, Organization modelEntity) throws IOException {
        if (attrName.equals("beta")) {
            boolean value = BaseStreamParser.readBoolean(r);
            modelEntity.setBeta(value);
        } else if (attrName.equals("name")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setName(value);
        } else if (attrName.equals("owner_name")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setOwnerName(value);
        } else if (attrName.equals("music_stand_enabled")) {
            boolean value = BaseStreamParser.readBoolean(r);
            modelEntity.setMusicStandEnabled(value);
        } else if (attrName.equals("projector_enabled")) {
            boolean value = BaseStreamParser.readBoolean(r);
            modelEntity.setProjectorEnabled(value);
        } else if (attrName.equals("ccli_connected")) {
            boolean value = BaseStreamParser.readBoolean(r);
            modelEntity.setCcliConnected(value);
        } else if (attrName.equals("secret")) {
            int value = BaseStreamParser.readInt(r);
            modelEntity.setSecret(value);
        } else if (attrName.equals("date_format")) {
            String value = BaseStreamParser.readString(r);
            // 2 = EU date format, 1 = US date format
            if ("EU".equals(value)) {
                modelEntity.setDateFormat(2);
            } else {
                modelEntity.setDateFormat(1);
            }
        } else if (attrName.equals("twenty_four_hour_time")) {
            boolean value = BaseStreamParser.readBoolean(r);
            modelEntity.setTwentyFourHourTime(value);
        } else if (attrName.equals("time_zone")) {
            String value = BaseStreamParser.readString(r);
            modelEntity.setTimeZone(value);
        } else if (attrName.equals("legacy_id")) {
            int value = BaseStreamParser.readInt(r);
            modelEntity.setLegacyId(value);
        } else if (attrName.equals("people_allowed")) {
            int value = BaseStreamParser.readInt(r);
            modelEntity.setPeopleAllowed(value);
        } else if (attrName.equals("people_remaining")) {
            int value = BaseStreamParser.readInt(r);
            modelEntity.setPeopleRemaining(value);
        } else {
            BaseStreamParser.skipValue(r, attrName);
        }
    }
}
