/*
 * Builds the request body for a tag assignment by listing its tags as related data of type Tag.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagAssignment;
import com.elrinix.pco.models.properties.TagAssignments;

import java.util.ArrayList;
import java.util.List;

public class TagAssignmentApiStreamParser extends BaseApiStreamParser<TagAssignment, TagAssignments> {

    public TagAssignmentApiStreamParser() {
        super(TagAssignment.class, TagAssignments.class);
    }

    @Override
    protected void addAttributesAndRelatedData(JsonObject body, TagAssignment obj) {

        // Ids are turned into strings in the order of the tag list, so tags with ids 5 and 9 give
        // ["5", "9"]; a null or empty list yields an empty list, which is still passed to
        // addRelatedDatas.
        List<String> tagIds = new ArrayList<String>();
        if (obj.getTags() != null && obj.getTags().size() > 0) {
            for (Tag tag : obj.getTags()) {
                tagIds.add(String.valueOf(tag.getId()));
            }
        }
        addRelatedDatas(body, "tags", "Tag", tagIds);
    }

}
