package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.Organizations;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Reads an organization named in a relationship or in included data: its id and name only. No
 * relationships are registered, so reading stops at this item.
 */
public class RelatedOrganizationApiStreamParser extends BaseApiStreamParser<Organization, Organizations> {

    public RelatedOrganizationApiStreamParser() {
        super(Organization.class, Organizations.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, Organization model) throws IOException {
        if (name.equals("name")) {
            model.setName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
