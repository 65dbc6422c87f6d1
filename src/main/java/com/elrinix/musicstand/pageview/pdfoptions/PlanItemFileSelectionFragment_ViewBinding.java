/*
 * Fills the fragment's file-list section and RecyclerView fields from the inflated view at
 * construction, failing if either view is missing or of the wrong type; unbind clears them.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.musicstand.R;

public class PlanItemFileSelectionFragment_ViewBinding implements Unbinder {
    private PlanItemFileSelectionFragment target;

    public PlanItemFileSelectionFragment_ViewBinding(PlanItemFileSelectionFragment target, View source) {
        this.target = target;

        target.fileListSection = Utils.findRequiredView(source, R.id.file_list_section, "field 'fileListSection'");
        target.fileListRecyclerView = Utils.findRequiredViewAsType(source, R.id.file_list, "field 'fileListRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PlanItemFileSelectionFragment target = this.target;
        // Only the first unbind call is allowed, and any later call throws because target is
        // already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fileListSection = null;
        target.fileListRecyclerView = null;
    }
}
