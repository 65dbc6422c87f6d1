/*
 * Holds a single menu resource id as an int constant.
 */
package com.elrinix.pco.library;

public final class R$menu {
  public static final int authorization=2131623939;
}
