package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PersonPhoneNumber items; it adds no members.
 */
public class PersonPhoneNumbers extends BaseModelContainer<PersonPhoneNumber> {

}
