package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanLiveEvent items; it adds no members.
 */
public class PlanLiveEvents extends BaseModelContainer<PlanLiveEvent> {

}
