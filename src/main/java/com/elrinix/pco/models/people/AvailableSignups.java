package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for AvailableSignup items; it adds no members.
 */
public class AvailableSignups extends BaseModelContainer<AvailableSignup> {

}
