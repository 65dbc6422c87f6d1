package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanItemReorderLiveEvent items; it adds no members.
 */
public class PlanItemReorderLiveEvents extends BaseModelContainer<PlanItemReorderLiveEvent> {

}
