/*
 * Parses phone number resources from a JSON:API stream and builds the attributes for sending one
 * back. Reading takes only number and location. Writing also adds the carrier from the model's
 * text setting, which this parser never reads in.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.PhoneNumbers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class PhoneNumberApiStreamParser extends BaseApiStreamParser<PhoneNumber, PhoneNumbers> {

    public PhoneNumberApiStreamParser() {
        super(PhoneNumber.class, PhoneNumbers.class);
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject tree, PhoneNumber model) {
        JsonObject attributesObject = tree.getAsJsonObject("attributes");
        // getTextSetting must return a non-null object, and the tree must already hold an
        // "attributes" object.
        attributesObject.addProperty("carrier", model.getTextSetting().getCarrier());
        attributesObject.addProperty("number", model.getNumber());
        attributesObject.addProperty("location", model.getLocation());
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, PhoneNumber model) throws IOException {
        if (name.equals("number")) {
            model.setNumber(readString(reader));
        }
        else if (name.equals("location")) {
            model.setLocation(readString(reader));
        }
        else {
            skipValue(reader, name);
        }
    }
}
