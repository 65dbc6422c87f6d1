/*
 * Fills SideMenuParentFragment's view fields from an inflated layout and clears them again. The
 * constructor looks up each view by id in source and assigns it to the matching field on the
 * target. unbind drops the target reference and nulls every field, and can succeed only once per
 * binding.
 */
package com.elrinix.musicstand.sidemenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.elrinix.musicstand.R;

public class SideMenuParentFragment_ViewBinding implements Unbinder {
  private SideMenuParentFragment target;

  /**
   * Each lookup is required: a missing id, or a view of the wrong class for the typed fields,
   * fails here with the field name in the message instead of leaving the field null.
   */
  public SideMenuParentFragment_ViewBinding(SideMenuParentFragment target, View source) {
    this.target = target;

    target.personThumbnail = Utils.findRequiredViewAsType(source, R.id.person_thumbnail, "field 'personThumbnail'", ImageView.class);
    target.linkedAccountsNavigationSection = Utils.findRequiredView(source, R.id.linked_accounts_navigation_section, "field 'linkedAccountsNavigationSection'");
    target.linkedAccountsCurrentAccountPersonName = Utils.findRequiredViewAsType(source, R.id.linked_accounts_navigation_item_current_person_name_text, "field 'linkedAccountsCurrentAccountPersonName'", TextView.class);
    target.linkedAccountsCurrentAccountOrganizationName = Utils.findRequiredViewAsType(source, R.id.linked_accounts_navigation_item_organization_text, "field 'linkedAccountsCurrentAccountOrganizationName'", TextView.class);
    target.linkedAccountsButtonDown = Utils.findRequiredViewAsType(source, R.id.linked_accounts_navigation_item_button_down, "field 'linkedAccountsButtonDown'", ImageView.class);
    target.sideMenuTabs = Utils.findRequiredViewAsType(source, R.id.side_menu_tabs, "field 'sideMenuTabs'", TabLayout.class);
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.side_menu_view_flipper, "field 'viewFlipper'", ViewFlipper.class);
    target.helpButton = Utils.findRequiredView(source, R.id.help_button, "field 'helpButton'");
    target.settingsButton = Utils.findRequiredView(source, R.id.settings_button, "field 'settingsButton'");
  }

  @Override
  public void unbind() {
    SideMenuParentFragment target = this.target;
    // The target is cleared before the fields, so a second unbind call fails on this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view tree so it does not hold
    // those views after unbinding.
    target.personThumbnail = null;
    target.linkedAccountsNavigationSection = null;
    target.linkedAccountsCurrentAccountPersonName = null;
    target.linkedAccountsCurrentAccountOrganizationName = null;
    target.linkedAccountsButtonDown = null;
    target.sideMenuTabs = null;
    target.viewFlipper = null;
    target.helpButton = null;
    target.settingsButton = null;
  }
}
