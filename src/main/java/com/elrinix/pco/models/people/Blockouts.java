package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Blockout items; it adds no members.
 */
public class Blockouts extends BaseModelContainer<Blockout> {

}
