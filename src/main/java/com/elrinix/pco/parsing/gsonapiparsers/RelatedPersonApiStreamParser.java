package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Reads a person named in a relationship or in included data: the id and names only, such as a
 * plan's created_by and updated_by. No relationships are registered, so reading stops at this
 * item; PersonApiStreamParser takes this parser for its own created_by.
 */
public class RelatedPersonApiStreamParser extends BaseApiStreamParser<Person, People> {

    public RelatedPersonApiStreamParser() {
        super(Person.class, People.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, Person model) throws IOException {
        if (name.equals("first_name")) {
            model.setFirstName(BaseStreamParser.readString(reader));
        } else if (name.equals("last_name")) {
            model.setLastName(BaseStreamParser.readString(reader));
        } else if (name.equals("name")) {
            model.setName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
