package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for ConnectedPerson items; it adds no members.
 */
public class ConnectedPeople extends BaseModelContainer<ConnectedPerson> {

}
