package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Message items; it adds no members.
 */
public class Messages extends BaseModelContainer<Message> {

}
