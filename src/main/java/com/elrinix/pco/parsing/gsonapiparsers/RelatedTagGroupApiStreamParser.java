package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.properties.TagGroup;
import com.elrinix.pco.models.properties.TagGroups;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Reads a tag group named in a relationship or in included data: its id and name only. No
 * relationships are registered, so reading stops at this item.
 */
public class RelatedTagGroupApiStreamParser extends BaseApiStreamParser<TagGroup, TagGroups> {

    public RelatedTagGroupApiStreamParser() {
        super(TagGroup.class, TagGroups.class);
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, TagGroup model) throws IOException {
        if (name.equals("name")) {
            model.setName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
