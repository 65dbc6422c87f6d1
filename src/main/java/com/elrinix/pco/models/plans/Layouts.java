package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Layout items; it adds no members.
 */
public class Layouts extends BaseModelContainer<Layout> {

}
