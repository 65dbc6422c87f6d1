package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PersonTeamPositionAssignment items; it adds no members.
 */
public class PersonTeamPositionAssignments extends BaseModelContainer<PersonTeamPositionAssignment> {

}
