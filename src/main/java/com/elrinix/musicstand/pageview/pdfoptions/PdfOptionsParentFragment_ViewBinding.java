/*
 * Connects PdfOptionsParentFragment's toolbar and loadingIndicator fields to views found by id in
 * the inflated root, and fails if either is missing or the toolbar has the wrong type.
 * ButterKnife.bind in the fragment creates this object. unbind nulls both fields and the target,
 * so a second unbind throws IllegalStateException.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.musicstand.R;

public class PdfOptionsParentFragment_ViewBinding implements Unbinder {
  private PdfOptionsParentFragment target;

  public PdfOptionsParentFragment_ViewBinding(PdfOptionsParentFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.pdf_options_toolbar, "field 'toolbar'", Toolbar.class);
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  @Override
  public void unbind() {
    PdfOptionsParentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.loadingIndicator = null;
  }
}
