package com.elrinix.pco.models;

/**
 * Typed BaseModelContainer for TemplateOwner items; it adds no members.
 */
public class TemplateOwners extends BaseModelContainer<TemplateOwner> {

}
