/*
 * Parses blockout-date resources: four attributes go into the model, and the single blockout and
 * person relationships become id fields. There is no addAttributesAndRelatedData override, so the
 * base toJson produces only type, id and an empty attributes object.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.Blockout;
import com.elrinix.pco.models.people.BlockoutDate;
import com.elrinix.pco.models.people.BlockoutDates;
import com.elrinix.pco.models.people.Blockouts;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class BlockoutDateApiStreamParser extends BaseApiStreamParser<BlockoutDate, BlockoutDates> {

    public BlockoutDateApiStreamParser(ApiParser<Blockout, Blockouts> blockoutParser,
                                       ApiParser<Person, People> personParser) {
        super(BlockoutDate.class, BlockoutDates.class);
        addRelatedDataParsingInfo("Blockout", "blockout", false, blockoutParser);
        addRelatedDataParsingInfo("Person", "person", false, personParser);
    }


    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware relatedDataModel, BlockoutDate model) {
        // Each cast follows from the constructor, which pairs the name with the parser that
        // creates that model type. Any other relationship name is ignored.
        if ("blockout".equals(relationshipName)) {
            model.setBlockoutId(((Blockout) relatedDataModel).getId());
        } else if ("person".equals(relationshipName)) {
            model.setPersonId(((Person) relatedDataModel).getId());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, BlockoutDate model) throws IOException {
        // Names are matched case-sensitively; anything else goes to skipValue so the reader moves
        // past its value.
        if (name.equals("ends_at")) {
            model.setEndsAt(readString(reader));
        } else if (name.equals("reason")) {
            model.setReason(readString(reader));
        } else if (name.equals("starts_at")) {
            model.setStartsAt(readString(reader));
        } else if (name.equals("share")) {
            model.setShare(readBoolean(reader));
        } else {
            skipValue(reader, name);
        }
    }

}
