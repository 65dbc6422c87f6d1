/*
 * Marker interface for the media repository; it declares no operations.
 */
package com.elrinix.pco.repositories;

public interface MediaRepository {

}
