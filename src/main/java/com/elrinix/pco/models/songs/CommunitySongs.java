package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for CommunitySong items; it adds no members.
 */
public class CommunitySongs extends BaseModelContainer<CommunitySong> {

}
