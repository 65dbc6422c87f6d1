/*
 * Looks up the fragment's list view by id when binding and clears that field on unbind;
 * ButterKnife.bind in onCreateView connects through this class.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.musicstand.R;

public class AnnotationFileSelectionFragment_ViewBinding implements Unbinder {
  private AnnotationFileSelectionFragment target;

  public AnnotationFileSelectionFragment_ViewBinding(AnnotationFileSelectionFragment target,
      View source) {
    this.target = target;

    target.annotationFileListRecyclerView = Utils.findRequiredViewAsType(source, R.id.annotation_file_list, "field 'annotationFileListRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AnnotationFileSelectionFragment target = this.target;
    // Unbinding twice throws, because target is set to null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.annotationFileListRecyclerView = null;
  }
}
