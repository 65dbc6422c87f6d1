package com.elrinix.pco.models;

/**
 * Typed BaseModelContainer for File items; it adds no members.
 */
public class Files extends BaseModelContainer<File> {

}
