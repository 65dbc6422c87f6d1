package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for MessageHtml items; it adds no members.
 */
public class MessageHtmls extends BaseModelContainer<MessageHtml> {

}
