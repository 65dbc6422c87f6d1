/*
 * Reads the activity type and attachment URL of an attachment activity, and registers the
 * attachment parser for its single "attachment" relationship under the type label "N/A". This
 * class overrides no relationship or link hook, so its own code copies only attributes onto the
 * activity.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentActivities;
import com.elrinix.pco.models.AttachmentActivity;
import com.elrinix.pco.models.Attachments;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class AttachmentActivityApiStreamParser extends BaseApiStreamParser<AttachmentActivity, AttachmentActivities> {

    public AttachmentActivityApiStreamParser(ApiParser<Attachment, Attachments> attachmentParser) {
        super(AttachmentActivity.class, AttachmentActivities.class);
        addRelatedDataParsingInfo("N/A", "attachment", false, attachmentParser);
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, AttachmentActivity attachmentActivity) throws IOException {
        // Names are compared case-sensitively.
        if (attributeName.equals("activity_type")) {
            attachmentActivity.setActivityType(readString(reader));
        } else if (attributeName.equals("attachment_url")) {
            attachmentActivity.setAttachmentUrl(readString(reader));
        } else {
            skipValue(reader, attributeName);
        }
    }
}
