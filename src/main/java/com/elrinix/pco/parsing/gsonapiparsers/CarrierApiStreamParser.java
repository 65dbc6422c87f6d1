/*
 * Reads carrier resources from the API's JSON into Carrier objects, collected under Carriers. Only
 * the name and value attributes are kept, both as strings. Any other attribute is skipped through
 * BaseStreamParser.skipValue, so the reader stays positioned on the next name.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.Carriers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class CarrierApiStreamParser extends BaseApiStreamParser<Carrier, Carriers> {

    public CarrierApiStreamParser() {
        super(Carrier.class, Carriers.class);
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, Carrier carrier) throws IOException {
        if (attributeName.equals("name")) {
            carrier.setName(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("value")) {
            carrier.setValue(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
