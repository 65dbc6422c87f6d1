package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.AttachmentType;
import com.elrinix.pco.models.AttachmentTypes;

/**
 * Reads attachment types. Callers use only the id, which the base class reads.
 */
public class AttachmentTypeApiStreamParser extends BaseApiStreamParser<AttachmentType, AttachmentTypes> {

    public AttachmentTypeApiStreamParser() {
        super(AttachmentType.class, AttachmentTypes.class);
    }
}
