/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.elrinix.musicstand.pageview;

public interface RenderingInformationUpdateHandler {
}
