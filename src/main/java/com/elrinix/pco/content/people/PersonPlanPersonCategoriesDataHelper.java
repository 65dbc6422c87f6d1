/*
 * Marker interface for the person plan categories helper; it declares no methods.
 */
package com.elrinix.pco.content.people;

public interface PersonPlanPersonCategoriesDataHelper {

}
