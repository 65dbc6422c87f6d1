/*
 * An empty final class with no members. It cannot be subclassed.
 */
package com.elrinix.pco.content.organization;

public final class OrganizationMarker {
}
