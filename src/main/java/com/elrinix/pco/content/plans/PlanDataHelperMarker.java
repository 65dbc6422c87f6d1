/*
 * An empty final class with no members, so nothing can extend it.
 */
package com.elrinix.pco.content.plans;

public final class PlanDataHelperMarker {
}
