package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanItemTime items; it adds no members.
 */
public class PlanItemTimes extends BaseModelContainer<PlanItemTime> {

}
