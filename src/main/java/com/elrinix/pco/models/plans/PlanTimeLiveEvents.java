package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanTimeLiveEvent items; it adds no members.
 */
public class PlanTimeLiveEvents extends BaseModelContainer<PlanTimeLiveEvent> {

}
