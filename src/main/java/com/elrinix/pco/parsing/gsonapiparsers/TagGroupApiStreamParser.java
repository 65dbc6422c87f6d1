/*
 * Parses tag groups together with the tags they contain. The tags relationship appends the
 * container's items to the group's tag list. Included Tag resources then fill in the attributes of
 * those entries by matching id. readAttribute reads the group's own name, text fields and two
 * boolean flags.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagGroup;
import com.elrinix.pco.models.properties.TagGroups;
import com.elrinix.pco.models.properties.Tags;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class TagGroupApiStreamParser extends BaseApiStreamParser<TagGroup, TagGroups> {

    public TagGroupApiStreamParser(ApiParser<Tag, Tags> tagParser) {
        super(TagGroup.class, TagGroups.class);

        // Unlike the single-item relationships in the other parsers, this registration passes
        // true, which matches the processRelationships override here that receives a whole
        // container of tags.
        addRelatedDataParsingInfo("Tag", "tags", true, tagParser);
    }

    @Override
    protected void processIncludedDataItem(JsonApiDotOrgAware dataAware, TagGroup data) {

        // Only tags already in the group's list are updated; an included Tag whose id matches no
        // entry is ignored, and every entry with a matching id receives the copy.
        if (dataAware instanceof Tag) {
            for (Tag myTag : data.getTags()) {
                if (myTag.idMatches(dataAware)) {
                    myTag.copyFrom((Tag) dataAware);
                }
            }
        }
    }

    @Override
    protected void processRelationships(String relationshipName, ModelContainer container, TagGroup data) {
        if ("tags".equals(relationshipName)) {
            data.getTags().addAll(container.getDataItemList());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, TagGroup tagGroup) throws IOException {

        if (name.equals("name")) {
            tagGroup.setName(BaseStreamParser.readString(reader));
        } else if (name.equals("allow_multiple_selections")) {
            tagGroup.setAllowMultipleSelections(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("service_type_folder_name")) {
            tagGroup.setServiceTypeFolderName(BaseStreamParser.readString(reader));
        } else if (name.equals("tags_for")) {
            tagGroup.setTagsFor(BaseStreamParser.readString(reader));
        } else if (name.equals("required")) {
            tagGroup.setRequired(BaseStreamParser.readBoolean(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
