package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanTemplate items; it adds no members.
 */
public class PlanTemplates extends BaseModelContainer<PlanTemplate> {

}
