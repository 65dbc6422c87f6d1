package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Key items; it adds no members.
 */
public class Keys extends BaseModelContainer<Key> {

}
