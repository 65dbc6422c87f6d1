package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanEmail items; it adds no members.
 */
public class PlanEmails extends BaseModelContainer<PlanEmail> {

}
