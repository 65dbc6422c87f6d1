package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for MessageGroup items; it adds no members.
 */
public class MessageGroups extends BaseModelContainer<MessageGroup> {

}
