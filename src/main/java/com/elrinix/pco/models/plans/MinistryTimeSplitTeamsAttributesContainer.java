package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for MinistryTimeSplitTeamsAttributes items; it adds no members.
 */
public class MinistryTimeSplitTeamsAttributesContainer extends BaseModelContainer<MinistryTimeSplitTeamsAttributes> {

}
