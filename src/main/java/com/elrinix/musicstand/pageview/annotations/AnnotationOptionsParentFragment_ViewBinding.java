/*
 * Binds the fragment's toolbar and loading indicator from the inflated layout and clears them
 * again on unbind. The constructor looks up both views by id and throws if either is missing, and
 * the toolbar must also be a Toolbar.
 */
package com.elrinix.musicstand.pageview.annotations;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.musicstand.R;

public class AnnotationOptionsParentFragment_ViewBinding implements Unbinder {
  private AnnotationOptionsParentFragment target;

  public AnnotationOptionsParentFragment_ViewBinding(AnnotationOptionsParentFragment target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.annotation_options_toolbar, "field 'toolbar'", Toolbar.class);
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  @Override
  public void unbind() {
    AnnotationOptionsParentFragment target = this.target;
    // The target is nulled on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.loadingIndicator = null;
  }
}
