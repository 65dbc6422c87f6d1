package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for TeamLeader items; it adds no members.
 */
public class TeamLeaders extends BaseModelContainer<TeamLeader> {

}
