package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Carrier items; it adds no members.
 */
public class Carriers extends BaseModelContainer<Carrier> {

}
