/*
 * Converts address resources both ways: readAttribute fills an Address from five string
 * attributes, and addAttributesAndRelatedData writes the same five back into an outgoing resource
 * object. Attribute names are matched case-sensitively with equals.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.Addresses;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class AddressApiStreamParser extends BaseApiStreamParser<Address, Addresses> {

    public AddressApiStreamParser() {
        super(Address.class, Addresses.class);
    }

    /**
     * All five fields are passed to addProperty() unconditionally, even when null.
     * ArrangementApiStreamParser guards some of its fields instead.
     */
    @Override
    protected void addAttributesAndRelatedData(JsonObject resourceObject, Address address) {
        // resourceObject must already hold an "attributes" object; if it is missing,
        // getAsJsonObject yields null and the addProperty calls throw.
        JsonObject attributes = resourceObject.getAsJsonObject("attributes");

        // Gson stores a null string as JSON null, so an unset field goes out as an explicit null
        // key.
        attributes.addProperty("city", address.getCity());
        attributes.addProperty("state", address.getState());
        attributes.addProperty("street", address.getStreet());
        attributes.addProperty("zip", address.getZip());
        attributes.addProperty("location", address.getLocation());
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, Address address) throws IOException {
        if (attributeName.equals("city")) {
            // readString turns a JSON null into "", so a null that is read in comes back out as an
            // empty string rather than null.
            address.setCity(readString(reader));
        } else if (attributeName.equals("state")) {
            address.setState(readString(reader));
        } else if (attributeName.equals("street")) {
            address.setStreet(readString(reader));
        } else if (attributeName.equals("zip")) {
            address.setZip(readString(reader));
        } else if (attributeName.equals("location")) {
            address.setLocation(readString(reader));
        } else {
            skipValue(reader, attributeName);
        }
    }

}
