package com.elrinix.pco.models;

/**
 * Typed BaseModelContainer for SkippedAttachment items; it adds no members.
 */
public class SkippedAttachments extends BaseModelContainer<SkippedAttachment> {

}
