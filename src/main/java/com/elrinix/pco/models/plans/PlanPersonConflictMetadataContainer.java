package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PlanPersonConflictMetadata items; it adds no members.
 */
public class PlanPersonConflictMetadataContainer extends BaseModelContainer<PlanPersonConflictMetadata> {

}
