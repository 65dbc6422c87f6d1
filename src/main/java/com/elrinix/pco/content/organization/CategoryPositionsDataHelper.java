/*
 * Declares no methods, and only gives the category positions helper a type.
 */
package com.elrinix.pco.content.organization;

public interface CategoryPositionsDataHelper {

}
