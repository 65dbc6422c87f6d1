package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanNoteCategory items; it adds no members.
 */
public class PlanNoteCategories extends BaseModelContainer<PlanNoteCategory> {

}
