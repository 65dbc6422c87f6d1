package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanPhoneNumber items; it adds no members.
 */
public class PlanPhoneNumbers extends BaseModelContainer<PlanPhoneNumber> {

}
