package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanItemTimeLiveEvent items; it adds no members.
 */
public class PlanItemTimeLiveEvents extends BaseModelContainer<PlanItemTimeLiveEvent> {

}
