package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.models.EmailTemplates;
import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.TemplateOwner;
import com.elrinix.pco.models.TemplateOwners;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Handles transformation of PCO API JSON strings into {@link EmailTemplate} objects
 *
 * @see EmailTemplate
 * @see BaseApiStreamParser
 */
public class EmailTemplateApiStreamParser extends BaseApiStreamParser<EmailTemplate, EmailTemplates> {

    public EmailTemplateApiStreamParser(ApiParser<TemplateOwner, TemplateOwners> templateOwnersParser) {
        super(EmailTemplate.class, EmailTemplates.class);
        // The name "template_owner" must match the one tested in processRelationship. The related
        // objects are parsed by templateOwnersParser.
        addRelatedDataParsingInfo("N/A", "template_owner", false, templateOwnersParser);
    }

    @Override
    protected void processRelationship(String relationshipName, JsonApiDotOrgAware relationObject, EmailTemplate emailTemplate) {
         // Both the owner id and the owner type are kept. The type comes from the related object
         // itself, not from a fixed value.
         if ("template_owner".equals(relationshipName)) {
            TemplateOwner to = (TemplateOwner)relationObject;
            emailTemplate.setTemplateOwnerId(to.getId());
            emailTemplate.setTemplateOwnerType(relationObject.getType());
        }
    }

    /**
     * Called for each root-level attribute inside the "attributes" object of the "data" object
     *
     * @param attributeName the attribute name
     * @param reader the Reader to read from
     * @param emailTemplate the EmailTemplate object being created by the parser
     * @throws IOException
     */
    @Override
    protected void readAttribute(String attributeName, JsonReader reader, EmailTemplate emailTemplate) throws IOException {
        // Names are compared ignoring case, so "HTML_BODY" also fills htmlBody. The created_at and
        // updated_at timestamps are stored as the raw strings read.
        if (attributeName.equalsIgnoreCase("created_at")) {
            emailTemplate.setCreatedAt(BaseStreamParser.readString(reader));
        } else if (attributeName.equalsIgnoreCase("html_body")) {
            emailTemplate.setHtmlBody(BaseStreamParser.readString(reader));
        } else if (attributeName.equalsIgnoreCase("kind")) {
            emailTemplate.setKind(BaseStreamParser.readString(reader));
        } else if (attributeName.equalsIgnoreCase("subject")) {
            emailTemplate.setSubject(BaseStreamParser.readString(reader));
        } else if (attributeName.equalsIgnoreCase("updated_at")) {
            emailTemplate.setUpdatedAt(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
