/*
 * Declares an empty final class with no members or behaviour.
 */
package com.elrinix.pco.content.songs;

public final class SongsPlaceholder {

}
