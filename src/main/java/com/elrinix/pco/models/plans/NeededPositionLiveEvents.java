package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for NeededPositionLiveEvent items; it adds no members.
 */
public class NeededPositionLiveEvents extends BaseModelContainer<NeededPositionLiveEvent> {

}
