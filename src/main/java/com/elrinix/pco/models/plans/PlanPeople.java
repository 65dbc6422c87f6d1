package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanPerson items; it adds no members.
 */
public class PlanPeople extends BaseModelContainer<PlanPerson> {

}
