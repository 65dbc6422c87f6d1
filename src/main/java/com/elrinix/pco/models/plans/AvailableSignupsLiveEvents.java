package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for AvailableSignupsLiveEvent items; it adds no members.
 */
public class AvailableSignupsLiveEvents extends BaseModelContainer<AvailableSignupsLiveEvent> {

}
