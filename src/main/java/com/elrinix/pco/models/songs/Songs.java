package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Song items; it adds no members.
 */
public class Songs extends BaseModelContainer<Song> {

}
