package com.elrinix.pco.models;

/**
 * Typed BaseModelContainer for Skip items; it adds no members.
 */
public class Skips extends BaseModelContainer<Skip> {

}
