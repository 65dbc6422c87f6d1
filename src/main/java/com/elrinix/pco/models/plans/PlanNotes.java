package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanNote items; it adds no members.
 */
public class PlanNotes extends BaseModelContainer<PlanNote> {

}
