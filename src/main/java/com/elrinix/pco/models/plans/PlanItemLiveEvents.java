package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanItemLiveEvent items; it adds no members.
 */
public class PlanItemLiveEvents extends BaseModelContainer<PlanItemLiveEvent> {

}
