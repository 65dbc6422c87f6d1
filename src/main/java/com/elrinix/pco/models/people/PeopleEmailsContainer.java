package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for PeopleEmails items; it adds no members.
 */
public class PeopleEmailsContainer extends BaseModelContainer<PeopleEmails> {

}
