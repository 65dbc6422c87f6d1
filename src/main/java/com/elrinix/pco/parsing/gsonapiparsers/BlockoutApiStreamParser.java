/*
 * Parses blockout resources and also serializes them for requests. Reading copies thirteen
 * attributes into the model and turns the organization and person relationships, both single, into
 * id fields through processRelationship. Writing goes through the base toJson, which calls
 * addAttributesAndRelatedData to fill the attributes object with the editable fields; no
 * relationships are written here.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.Organizations;
import com.elrinix.pco.models.people.Blockout;
import com.elrinix.pco.models.people.Blockouts;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class BlockoutApiStreamParser extends BaseApiStreamParser<Blockout, Blockouts> {

    public BlockoutApiStreamParser(ApiParser<Organization, Organizations> organizationParser,
                                   ApiParser<Person, People> personParser) {
        super(Blockout.class, Blockouts.class);
        addRelatedDataParsingInfo("Organization", "organization", false, organizationParser);
        addRelatedDataParsingInfo("Person", "person", false, personParser);
    }


    @Override
    protected void addAttributesAndRelatedData(JsonObject data, Blockout blockout) {
        // The base toJson adds an empty attributes object before calling this, so getAsJsonObject
        // finds it.
        JsonObject attributes = data.getAsJsonObject("attributes");

        // Null fields are left out of the body rather than sent as JSON null.
        if (blockout.getEndsAt() != null) {
            attributes.addProperty("ends_at", blockout.getEndsAt());
        }

        if (blockout.getReason() != null) {
            attributes.addProperty("reason", blockout.getReason());
        }

        if (blockout.getRepeatFrequency() != null) {
            attributes.addProperty("repeat_frequency", blockout.getRepeatFrequency());
        }

        if (blockout.getRepeatInterval() != null) {
            attributes.addProperty("repeat_interval", blockout.getRepeatInterval());
        }

        if (blockout.getRepeatPeriod() != null) {
            attributes.addProperty("repeat_period", blockout.getRepeatPeriod());
        }

        // share is written on every call with no null check, unlike the string fields.
        attributes.addProperty("share", blockout.isShare());

        if (blockout.getStartsAt() != null) {
            attributes.addProperty("starts_at", blockout.getStartsAt());
        }

        // repeat_until is the last field sent. created_at, description, settings, time_zone and
        // updated_at are read by readAttribute but never added here.
        if (blockout.getRepeatUntil() != null) {
            attributes.addProperty("repeat_until", blockout.getRepeatUntil());
        }
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware relatedDataModel, Blockout model) {
        // The relationship name selects the cast. The constructor pairs organization with the
        // organization parser and person with the person parser, so each cast matches the model
        // that parser creates.
        if ("organization".equals(relationshipName)) {
            model.setOrganizationId(((Organization) relatedDataModel).getId());
        } else if ("person".equals(relationshipName)) {
            model.setPersonId(((Person) relatedDataModel).getId());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, Blockout model) throws IOException {
        if (name.equals("created_at")) {
            model.setCreatedAt(readString(reader));
        } else if (name.equals("description")) {
            model.setDescription(readString(reader));
        } else if (name.equals("ends_at")) {
            model.setEndsAt(readString(reader));
        } else if (name.equals("reason")) {
            model.setReason(readString(reader));
        } else if (name.equals("repeat_frequency")) {
            model.setRepeatFrequency(readString(reader));
        } else if (name.equals("repeat_interval")) {
            model.setRepeatInterval(readString(reader));
        } else if (name.equals("repeat_period")) {
            model.setRepeatPeriod(readString(reader));
        } else if (name.equals("repeat_until")) {
            model.setRepeatUntil(readString(reader));
        } else if (name.equals("settings")) {
            model.setSettings(readString(reader));
        } else if (name.equals("share")) {
            model.setShare(readBoolean(reader));
        } else if (name.equals("starts_at")) {
            model.setStartsAt(readString(reader));
        } else if (name.equals("time_zone")) {
            model.setTimeZone(readString(reader));
        } else if (name.equals("updated_at")) {
            model.setUpdatedAt(readString(reader));
        } else {
            skipValue(reader, name);
        }
    }
}
