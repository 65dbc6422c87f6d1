package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanPersonLiveEvent items; it adds no members.
 */
public class PlanPersonLiveEvents extends BaseModelContainer<PlanPersonLiveEvent> {

}
