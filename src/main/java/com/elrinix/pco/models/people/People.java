package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Person items; it adds no members.
 */
public class People extends BaseModelContainer<Person> {

}
