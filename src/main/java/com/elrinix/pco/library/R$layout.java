/*
 * Layout ids; two are inflated for the saved-users dialog and its rows.
 */
package com.elrinix.pco.library;

public final class R$layout {
  public static final int authorization=2131492921;
  public static final int saved_users=2131493141;
  public static final int saved_users_list_row=2131493142;
}
