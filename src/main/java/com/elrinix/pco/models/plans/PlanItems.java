package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanItem items; it adds no members.
 */
public class PlanItems extends BaseModelContainer<PlanItem> {

}
