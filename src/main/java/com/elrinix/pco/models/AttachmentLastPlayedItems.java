package com.elrinix.pco.models;

/**
 * Typed BaseModelContainer for AttachmentLastPlayed items; it adds no members.
 */
public class AttachmentLastPlayedItems extends BaseModelContainer<AttachmentLastPlayed> {

}
