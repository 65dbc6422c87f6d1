package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanContributionsUpdatedLiveEvent items; it adds no members.
 */
public class PlanContributionsUpdatedLiveEvents extends BaseModelContainer<PlanContributionsUpdatedLiveEvent> {

}
