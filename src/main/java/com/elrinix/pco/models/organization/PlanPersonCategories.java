package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanPersonCategory items; it adds no members.
 */
public class PlanPersonCategories extends BaseModelContainer<PlanPersonCategory> {

}
