/*
 * Marker type for option data helpers; it declares no methods.
 */
package com.elrinix.pco.content.properties;

public interface OptionsDataHelper {
}
