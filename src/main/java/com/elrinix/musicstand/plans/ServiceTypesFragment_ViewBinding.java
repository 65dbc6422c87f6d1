/*
 * Binds ServiceTypesFragment's five view fields from the inflated layout and sets them back to
 * null on unbind; the fragment keeps this object as its Unbinder for onDestroyView.
 */
package com.elrinix.musicstand.plans;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.musicstand.R;

public class ServiceTypesFragment_ViewBinding implements Unbinder {
  private ServiceTypesFragment target;

  public ServiceTypesFragment_ViewBinding(ServiceTypesFragment target, View source) {
    this.target = target;

    target.backButton = Utils.findRequiredView(source, R.id.back_button, "field 'backButton'");
    target.serviceTypeName = Utils.findRequiredViewAsType(source, R.id.service_type_name, "field 'serviceTypeName'", TextView.class);
    // Uses the same list id as the plans screen because both inflate browse_plans_fragment; a
    // missing id or a view of the wrong class throws here.
    target.serviceTypesList = Utils.findRequiredViewAsType(source, R.id.browse_plans_list, "field 'serviceTypesList'", RecyclerView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.list_loading, "field 'loadingView'");
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    ServiceTypesFragment target = this.target;
    // Because target is cleared before the fields, a repeated unbind fails at once instead of
    // touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.serviceTypeName = null;
    target.serviceTypesList = null;
    target.loadingView = null;
    target.emptyView = null;
  }
}
