package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanItemOrder items; it adds no members.
 */
public class PlanItemOrders extends BaseModelContainer<PlanItemOrder> {

}
