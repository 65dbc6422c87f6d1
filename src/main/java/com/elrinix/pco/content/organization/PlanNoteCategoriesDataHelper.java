/*
 * Declares no methods. The service-types helper receives an implementation through its
 * constructor.
 */
package com.elrinix.pco.content.organization;

public interface PlanNoteCategoriesDataHelper {
}
