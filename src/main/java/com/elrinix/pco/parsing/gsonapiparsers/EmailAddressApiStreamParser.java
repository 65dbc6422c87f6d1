package com.elrinix.pco.parsing.gsonapiparsers;

import cd.n_2;

import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.EmailAddresses;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import jd.a_2;

public class EmailAddressApiStreamParser extends BaseApiStreamParser<EmailAddress, EmailAddresses> {

    public EmailAddressApiStreamParser() {
        super(EmailAddress.class, EmailAddresses.class);
    }


    /**
     * Writes the address back under "attributes", using the same three names that readAttribute
     * accepts.
     */
    @Override
    protected void addAttributesAndRelatedData(n_2 dataObject, EmailAddress emailAddress) {
        n_2 attributes = dataObject.y("attributes");
        attributes.v("address", emailAddress.getAddress());
        attributes.v("location", emailAddress.getLocation());
        attributes.s("primary", emailAddress.isPrimary());
    }

    @Override
    protected void readAttribute(String attributeName, a_2 reader, EmailAddress emailAddress) throws IOException {
        if (attributeName.equals("address")) {
            emailAddress.setAddress(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("location")) {
            emailAddress.setLocation(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("primary")) {
            // primary is read as a boolean, matching the boolean that addAttributesAndRelatedData
            // writes.
            emailAddress.setPrimary(BaseStreamParser.readBoolean(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
