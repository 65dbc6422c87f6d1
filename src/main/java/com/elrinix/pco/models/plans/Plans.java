package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Plan items; it adds no members.
 */
public class Plans extends BaseModelContainer<Plan> {

}
