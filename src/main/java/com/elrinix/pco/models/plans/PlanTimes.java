package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanTime items; it adds no members.
 */
public class PlanTimes extends BaseModelContainer<PlanTime> {

}
