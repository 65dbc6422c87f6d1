/*
 * Integer view ids, some of which the fragment and adapter pass to findViewById.
 */
package com.elrinix.pco.library;

public final class R$id {
  public static final int last_session_date=2131296741;
  public static final int organization_name=2131296992;
  public static final int person_name=2131297033;
  public static final int saved_users_list=2131297225;
  public static final int saved_users_menu=2131297226;
  public static final int webview_placeholder=2131297493;
}
