/*
 * Declares no methods. The factory lazily hands out one shared implementation.
 */
package com.elrinix.pco.content.organization;

public interface PlanTemplatesDataHelper {
}
