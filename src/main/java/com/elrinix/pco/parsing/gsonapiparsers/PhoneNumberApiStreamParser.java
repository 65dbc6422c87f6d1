package com.elrinix.pco.parsing.gsonapiparsers;

import cd.n_2;

import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.PhoneNumbers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import jd.a_2;

/**
 * Parses phone numbers and builds the attributes object sent for one.
 */
public class PhoneNumberApiStreamParser extends BaseApiStreamParser<PhoneNumber, PhoneNumbers> {

    public PhoneNumberApiStreamParser() {
        super(PhoneNumber.class, PhoneNumbers.class);
    }

    @Override
    protected void addAttributesAndRelatedData(n_2 tree, PhoneNumber model) {
        n_2 attributesObject = tree.y("attributes");
        // Carrier comes from the text setting. readAttribute reads back only number and location,
        // and every other name goes to skipValue.
        attributesObject.v("carrier", model.getTextSetting().getCarrier());
        attributesObject.v("number", model.getNumber());
        attributesObject.v("location", model.getLocation());
    }

    @Override
    protected void readAttribute(String name, a_2 reader, PhoneNumber model) throws IOException {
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
