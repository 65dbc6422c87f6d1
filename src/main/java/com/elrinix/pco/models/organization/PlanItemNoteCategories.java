package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanItemNoteCategory items; it adds no members.
 */
public class PlanItemNoteCategories extends BaseModelContainer<PlanItemNoteCategory> {

}
