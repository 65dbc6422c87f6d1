package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.TemplateOwner;
import com.elrinix.pco.models.TemplateOwners;

/**
 * Reads the owner of an email template. Only its id and type are used, and the base class reads
 * both.
 */
public class TemplateOwnerApiStreamParser extends BaseApiStreamParser<TemplateOwner, TemplateOwners> {

    public TemplateOwnerApiStreamParser() {
        super(TemplateOwner.class, TemplateOwners.class);
    }
}
