package com.elrinix.pco.models;

/**
 * Typed BaseModelContainer for Attachment items; it adds no members.
 */
public class Attachments extends BaseModelContainer<Attachment> {

}
