package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanItemNote items; it adds no members.
 */
public class PlanItemNotes extends BaseModelContainer<PlanItemNote> {

}
