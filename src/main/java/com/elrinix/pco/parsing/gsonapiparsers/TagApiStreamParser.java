/*
 * Parses tags from API responses, reading only the name attribute and tying each tag to its tag
 * group through the tag_group relationship.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagGroup;
import com.elrinix.pco.models.properties.TagGroups;
import com.elrinix.pco.models.properties.Tags;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class TagApiStreamParser extends BaseApiStreamParser<Tag, Tags> {

    public TagApiStreamParser(ApiParser<TagGroup, TagGroups> tagGroupParser) {
        super(Tag.class, Tags.class);

        addRelatedDataParsingInfo("TagGroup", "tag_group", false, tagGroupParser);
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware included, Tag data) {
        if ("tag_group".equals(relationshipName)) {
            // A new TagGroup holding only the included group's id is attached, so the tag refers
            // to its group by id and carries none of the group's other attributes.
            TagGroup tagGroup = new TagGroup();
            tagGroup.setId(((TagGroup) included).getId());
            data.setTagGroup(tagGroup);
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, Tag tag) throws IOException {

        if (name.equals("name")) {
            tag.setName(BaseStreamParser.readString(reader));
        } else {
            // Any attribute other than name is consumed and discarded.
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
