package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Address items; it adds no members.
 */
public class Addresses extends BaseModelContainer<Address> {

}
