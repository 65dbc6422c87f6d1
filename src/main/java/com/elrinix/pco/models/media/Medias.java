package com.elrinix.pco.models.media;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for Media items; it adds no members.
 */
public class Medias extends BaseModelContainer<Media> {

}
