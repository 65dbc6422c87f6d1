package com.elrinix.pco.models;

/**
 * Typed BaseModelContainer for Zoom items; it adds no members.
 */
public class Zooms extends BaseModelContainer<Zoom> {

}
