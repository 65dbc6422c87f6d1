package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanNoteLiveEvent items; it adds no members.
 */
public class PlanNoteLiveEvents extends BaseModelContainer<PlanNoteLiveEvent> {

}
