package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for SongScheduledInstance items; it adds no members.
 */
public class SongScheduledInstances extends BaseModelContainer<SongScheduledInstance> {

}
