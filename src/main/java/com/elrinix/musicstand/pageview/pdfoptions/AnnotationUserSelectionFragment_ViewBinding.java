/*
 * Binds the four view fields of AnnotationUserSelectionFragment to views found by id in the
 * inflated layout, and clears them again on unbind. The constructor fails if any required view is
 * missing, and unbind can run only once per binding.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.elrinix.musicstand.R;

import butterknife.internal.Utils;

public class AnnotationUserSelectionFragment_ViewBinding implements Unbinder {

    private AnnotationUserSelectionFragment target;

    public AnnotationUserSelectionFragment_ViewBinding(AnnotationUserSelectionFragment target, View source) {
        this.target = target;
        target.userListSection = Utils.findRequiredView(source, R.id.annotation_user_list_section, "field 'userListSection'");
        target.userList = Utils.findRequiredViewAsType(source, R.id.annotation_user_list, "field 'userList'", RecyclerView.class);
        target.noAnnotationsAvailableSection = Utils.findRequiredView(source, R.id.no_annotations_available_section, "field 'noAnnotationsAvailableSection'");
        target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    }

    @Override
    public void unbind() {
        AnnotationUserSelectionFragment target = this.target;
        // Because target is nulled right after this check, a second unbind throws
        // IllegalStateException instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userListSection = null;
        target.userList = null;
        target.noAnnotationsAvailableSection = null;
        target.loadingIndicator = null;
    }
}
