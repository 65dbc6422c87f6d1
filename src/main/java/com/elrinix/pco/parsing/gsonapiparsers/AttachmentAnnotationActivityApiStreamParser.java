/*
 * Reads only the "url" attribute of an attachment annotation activity; every other attribute value
 * is skipped so the stream stays aligned, and a null url becomes an empty string.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.annotations.AttachmentAnnotationActivities;
import com.elrinix.pco.models.annotations.AttachmentAnnotationActivity;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class AttachmentAnnotationActivityApiStreamParser extends BaseApiStreamParser<AttachmentAnnotationActivity, AttachmentAnnotationActivities> {

    public AttachmentAnnotationActivityApiStreamParser() {
        super(AttachmentAnnotationActivity.class, AttachmentAnnotationActivities.class);
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, AttachmentAnnotationActivity attachmentAnnotationActivity) throws IOException {
        // Matching uses equals, so a differently cased "URL" would be skipped.
        if (attributeName.equals("url")) {
            attachmentAnnotationActivity.setUrl(readString(reader));
        } else {
            skipValue(reader, attributeName);
        }
    }

}
