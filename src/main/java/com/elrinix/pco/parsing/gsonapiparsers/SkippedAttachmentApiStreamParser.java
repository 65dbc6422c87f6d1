/*
 * Reads a JSON:API skipped-attachment resource into a SkippedAttachment model. The boolean
 * "skipped" is the only attribute kept. The "person" and "attachment" relations are each decoded
 * by their own parser and reduced to an id.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.SkippedAttachment;
import com.elrinix.pco.models.SkippedAttachments;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Instances of this class are able to read
 * SkippedAttachment and SkippedAttachments models
 * from their corresponding API response (JSON:API
 * string) representations
 */

public class SkippedAttachmentApiStreamParser extends BaseApiStreamParser<SkippedAttachment, SkippedAttachments> {

    /**
     * Each parser decodes one related resource; the casts in processRelationship hold only while
     * these registrations yield Person and Attachment.
     */
    public SkippedAttachmentApiStreamParser(ApiParser<Person, People> personParser,
                                            ApiParser<Attachment, Attachments> attachmentApiParser) {
        super(SkippedAttachment.class, SkippedAttachments.class);
        addRelatedDataParsingInfo("Person", "person", false, personParser);
        addRelatedDataParsingInfo("Attachment", "attachment", false, attachmentApiParser);
    }


    /**
     * Relation names other than the two registered ones leave the model unchanged.
     */
    @Override
    protected void processRelationship(String relationName, JsonApiDotOrgAware data, SkippedAttachment objectBeingBuilt) {
        if("person".equals(relationName)) {
            objectBeingBuilt.setPersonId(((Person) data).getId());
        }
        else if("attachment".equals(relationName)) {
            objectBeingBuilt.setAttachmentId(((Attachment) data).getId());
        }
    }

    @Override
    protected void readAttribute(String name, JsonReader reader, SkippedAttachment objectBeingBuilt) throws IOException {
        if(name.equals("skipped")) {
            objectBeingBuilt.setSkipped(BaseStreamParser.readBoolean(reader));
        }
        else {
            // Every other attribute is skipped so the reader stays positioned on the next name
            // instead of mid-value.
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
