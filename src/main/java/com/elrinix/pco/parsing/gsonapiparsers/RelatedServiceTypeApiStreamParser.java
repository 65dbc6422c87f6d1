package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Reads a service type named in a relationship or in included data: its id and name only. No
 * relationships are registered, so reading stops at this item.
 */
public class RelatedServiceTypeApiStreamParser extends BaseApiStreamParser<ServiceType, ServiceTypes> {

    public RelatedServiceTypeApiStreamParser() {
        super(ServiceType.class, ServiceTypes.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, ServiceType model) throws IOException {
        if (name.equals("name")) {
            model.setName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
