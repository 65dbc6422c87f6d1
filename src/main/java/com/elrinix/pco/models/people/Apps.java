package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for App items; it adds no members.
 */
public class Apps extends BaseModelContainer<App> {

}
