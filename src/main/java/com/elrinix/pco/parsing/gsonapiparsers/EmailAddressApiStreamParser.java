/*
 * Converts email address resources in both directions. readAttribute fills address, location and
 * primary from the stream, and addAttributesAndRelatedData writes those same three keys back out,
 * so a parsed object serializes with the attributes it was read from.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.EmailAddresses;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class EmailAddressApiStreamParser extends BaseApiStreamParser<EmailAddress, EmailAddresses> {

    public EmailAddressApiStreamParser() {
        super(EmailAddress.class, EmailAddresses.class);
    }


    @Override
    protected void addAttributesAndRelatedData(JsonObject dataObject, EmailAddress emailAddress) {
        // Writes into an attributes object that must already exist on dataObject. getAsJsonObject
        // returns null when it is missing, and the addProperty calls would then throw
        // NullPointerException.
        JsonObject attributes = dataObject.getAsJsonObject("attributes");
        attributes.addProperty("address", emailAddress.getAddress());
        attributes.addProperty("location", emailAddress.getLocation());
        // A null address or location becomes a JSON null through addProperty.
        attributes.addProperty("primary", emailAddress.isPrimary());
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, EmailAddress emailAddress) throws IOException {
        if (attributeName.equals("address")) {
            emailAddress.setAddress(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("location")) {
            emailAddress.setLocation(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("primary")) {
            emailAddress.setPrimary(BaseStreamParser.readBoolean(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
