package com.elrinix.pco.models;

/**
 * Typed BaseModelContainer for AttachmentType items; it adds no members.
 */
public class AttachmentTypes extends BaseModelContainer<AttachmentType> {

}
