package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for EmailAddress items; it adds no members.
 */
public class EmailAddresses extends BaseModelContainer<EmailAddress> {

}
