/*
 * Marker type for custom-field data helpers; it declares no methods.
 */
package com.elrinix.pco.content.properties;

public interface CustomFieldsDataHelper {
}
