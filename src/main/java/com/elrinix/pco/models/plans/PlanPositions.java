package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanPosition items; it adds no members.
 */
public class PlanPositions extends BaseModelContainer<PlanPosition> {

}
