package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Arrangement items; it adds no members.
 */
public class Arrangements extends BaseModelContainer<Arrangement> {

}
