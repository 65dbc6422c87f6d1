package com.elrinix.pco.parsing.gsonapiparsers;

import cd.n_2;

import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.Addresses;

import java.io.IOException;

import jd.a_2;

public class AddressApiStreamParser extends BaseApiStreamParser<Address, Addresses> {

    public AddressApiStreamParser() {
        super(Address.class, Addresses.class);
    }

    /**
     * All five fields are passed to v() unconditionally, even when null.
     * ArrangementApiStreamParser guards some of its fields instead.
     */
    @Override
    protected void addAttributesAndRelatedData(n_2 resourceObject, Address address) {
        n_2 attributes = resourceObject.y("attributes");

        attributes.v("city", address.getCity());
        attributes.v("state", address.getState());
        attributes.v("street", address.getStreet());
        attributes.v("zip", address.getZip());
        attributes.v("location", address.getLocation());
    }

    /**
     * These keys are the same five written above, so a read followed by a write keeps them all.
     * Any other attribute is skipped.
     */
    @Override
    protected void readAttribute(String attributeName, a_2 reader, Address address) throws IOException {
        if (attributeName.equals("city")) {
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
