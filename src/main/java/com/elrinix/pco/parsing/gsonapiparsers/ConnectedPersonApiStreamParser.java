/*
 * Maps a connected person's attributes onto ConnectedPerson. The name parts, gender and
 * organization name are read as strings, and organization_id goes through the inherited readId
 * helper instead of readString or readInt. Names are compared case-sensitively, and any other
 * attribute is skipped by name so the parse can continue.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.ConnectedPeople;
import com.elrinix.pco.models.people.ConnectedPerson;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class ConnectedPersonApiStreamParser extends BaseApiStreamParser<ConnectedPerson, ConnectedPeople> {

    public ConnectedPersonApiStreamParser() {
        super(ConnectedPerson.class, ConnectedPeople.class);
    }


    @Override
    protected void readAttribute(String attributeName, JsonReader reader, ConnectedPerson person) throws IOException {
        if (attributeName.equals("first_name")) {
            person.setFirstName(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("goes_by_name")) {
            person.setGoesByName(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("middle_name")) {
            person.setMiddleName(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("last_name")) {
            person.setLastName(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("gender")) {
            person.setGender(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("organization_id")) {
            // organization_id is the one attribute read through readId, so the JSON forms it
            // accepts follow that helper rather than the string readers used above.
            person.setOrganizationId(readId(reader));
        } else if (attributeName.equals("organization_name")) {
            person.setOrganizationName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader,attributeName);
        }
    }
}
