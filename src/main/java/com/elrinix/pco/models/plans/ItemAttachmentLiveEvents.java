package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for ItemAttachmentLiveEvent items; it adds no members.
 */
public class ItemAttachmentLiveEvents extends BaseModelContainer<ItemAttachmentLiveEvent> {

}
