package com.elrinix.pco.models;

/**
 * Typed BaseModelContainer for EmailTemplate items; it adds no members.
 */
public class EmailTemplates extends BaseModelContainer<EmailTemplate> {

}
