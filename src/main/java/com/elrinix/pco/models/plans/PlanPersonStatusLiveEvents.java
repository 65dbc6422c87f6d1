package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanPersonStatusLiveEvent items; it adds no members.
 */
public class PlanPersonStatusLiveEvents extends BaseModelContainer<PlanPersonStatusLiveEvent> {

}
