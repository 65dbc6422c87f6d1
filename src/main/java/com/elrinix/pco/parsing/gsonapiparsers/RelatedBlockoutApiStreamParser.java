package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.Blockout;
import com.elrinix.pco.models.people.Blockouts;

/**
 * Reads a blockout named in a relationship or in included data. Only the id is used. No
 * relationships are registered, so reading stops at this item.
 */
public class RelatedBlockoutApiStreamParser extends BaseApiStreamParser<Blockout, Blockouts> {

    public RelatedBlockoutApiStreamParser() {
        super(Blockout.class, Blockouts.class);
    }
}
