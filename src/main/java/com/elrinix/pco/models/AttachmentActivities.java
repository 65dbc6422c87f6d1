package com.elrinix.pco.models;

/**
 * Typed BaseModelContainer for AttachmentActivity items; it adds no members.
 */
public class AttachmentActivities extends BaseModelContainer<AttachmentActivity> {

}
