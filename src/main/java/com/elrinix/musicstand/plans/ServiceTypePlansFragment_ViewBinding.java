/*
 * Binds ServiceTypePlansFragment's view fields by looking up each id in the inflated layout, and
 * clears them again on unbind; ButterKnife.bind creates it for that fragment.
 */
package com.elrinix.musicstand.plans;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.musicstand.R;

public class ServiceTypePlansFragment_ViewBinding implements Unbinder {
  private ServiceTypePlansFragment target;

  public ServiceTypePlansFragment_ViewBinding(ServiceTypePlansFragment target, View source) {
    this.target = target;

    // findRequiredView throws when an id is missing from the layout, and findRequiredViewAsType
    // also throws when the view has another class, so a layout change breaks binding at once.
    target.backButton = Utils.findRequiredView(source, R.id.back_button, "field 'backButton'");
    target.serviceTypeName = Utils.findRequiredViewAsType(source, R.id.service_type_name, "field 'serviceTypeName'", TextView.class);
    target.serviceTypePlansList = Utils.findRequiredViewAsType(source, R.id.browse_plans_list, "field 'serviceTypePlansList'", RecyclerView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.list_loading, "field 'loadingView'");
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    ServiceTypePlansFragment target = this.target;
    // Because target is cleared before the fields, a second unbind throws instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.serviceTypeName = null;
    target.serviceTypePlansList = null;
    target.loadingView = null;
    target.emptyView = null;
  }
}
