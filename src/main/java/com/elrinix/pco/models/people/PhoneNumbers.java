package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PhoneNumber items; it adds no members.
 */
public class PhoneNumbers extends BaseModelContainer<PhoneNumber> {

}
