package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.Attachable;
import com.elrinix.pco.models.Attachables;

/**
 * Reads the object an attachment belongs to. Only its id and type are used, and the base class
 * reads both.
 */
public class AttachableApiStreamParser extends BaseApiStreamParser<Attachable, Attachables> {

    public AttachableApiStreamParser() {
        super(Attachable.class, Attachables.class);
    }
}
