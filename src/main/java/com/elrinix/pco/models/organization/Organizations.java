package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Organization items; it adds no members.
 */
public class Organizations extends BaseModelContainer<Organization> {

}
