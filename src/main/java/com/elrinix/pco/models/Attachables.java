package com.elrinix.pco.models;

/**
 * Typed BaseModelContainer for Attachable items; it adds no members.
 */
public class Attachables extends BaseModelContainer<Attachable> {

}
