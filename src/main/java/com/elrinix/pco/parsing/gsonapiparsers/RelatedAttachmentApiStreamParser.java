package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;

/**
 * Reads an attachment named in a relationship or in included data. Only the id is used. No
 * relationships are registered, so reading stops at this item.
 */
public class RelatedAttachmentApiStreamParser extends BaseApiStreamParser<Attachment, Attachments> {

    public RelatedAttachmentApiStreamParser() {
        super(Attachment.class, Attachments.class);
    }
}
