/*
 * Parses attachment annotations and links each one to an attachment and a person. The constructor
 * registers both single relationships with their parsers, and processRelationship copies each
 * related object's id onto the annotation. readAttribute matches names case-insensitively and
 * reads timestamps, package details, status and an integer version.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.AttachmentAnnotations;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class AttachmentAnnotationApiStreamParser extends BaseApiStreamParser<AttachmentAnnotation, AttachmentAnnotations> {


    public AttachmentAnnotationApiStreamParser(ApiParser<Attachment, Attachments> attachmentParser, ApiParser<Person, People> personParser) {
        super(AttachmentAnnotation.class, AttachmentAnnotations.class);
        addRelatedDataParsingInfo("Attachment", "attachment", false, attachmentParser);
        // The relationship names registered here must match the strings tested in
        // processRelationship, or the related id is never stored.
        addRelatedDataParsingInfo("Person", "person", false, personParser);
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware item, AttachmentAnnotation attachmentAnnotation) {
        if ("attachment".equals(relationshipName)) {
            // The cast assumes the item delivered for "attachment" is an Attachment; an item of
            // another class would throw ClassCastException.
            Attachment attachment = (Attachment) item;
            attachmentAnnotation.setAttachmentId(attachment.getId());
        } else if ("person".equals(relationshipName)) {
            Person person = (Person) item;
            // The person's id is kept as the user id, matching person_name being stored as the
            // user name below.
            attachmentAnnotation.setUserId(person.getId());
        }
    }

    @Override
    public void readAttribute(String attributeName, JsonReader reader, AttachmentAnnotation attachmentAnnotation) throws IOException {

        if (attributeName.equalsIgnoreCase("created_at")) {
            attachmentAnnotation.setCreatedAt(readString(reader));
        } else if (attributeName.equalsIgnoreCase("updated_at")) {
            attachmentAnnotation.setUpdatedAt(readString(reader));
        } else if (attributeName.equalsIgnoreCase("person_name")) {
            attachmentAnnotation.setUserName(readString(reader));
        } else if (attributeName.equalsIgnoreCase("package_hash")) {
            attachmentAnnotation.setPackageHash(readString(reader));
        } else if (attributeName.equalsIgnoreCase("package_identifier")) {
            attachmentAnnotation.setPackageIdentifier(readString(reader));
        } else if (attributeName.equalsIgnoreCase("status")) {
            attachmentAnnotation.setStatus(readString(reader));
        } else if (attributeName.equalsIgnoreCase("uploaded_at")) {
            attachmentAnnotation.setUploadedAt(readString(reader));
        } else if (attributeName.equalsIgnoreCase("version")) {
            // readInt returns 0 for null, and it logs and skips a value that nextInt cannot read,
            // so a bad version becomes 0 without stopping the parse.
            attachmentAnnotation.setVersion(readInt(reader));
        }
        else {
            skipValue(reader, attributeName);
        }
    }
}
