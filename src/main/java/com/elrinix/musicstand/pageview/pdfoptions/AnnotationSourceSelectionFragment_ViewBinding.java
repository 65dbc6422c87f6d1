/*
 * Connects the fragment's annotated view fields to the inflated layout and later disconnects them.
 * The constructor looks up each id in the source view and stores it in the matching field; unbind
 * clears the same fields.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.musicstand.R;

public class AnnotationSourceSelectionFragment_ViewBinding implements Unbinder {

    private AnnotationSourceSelectionFragment target;

    public AnnotationSourceSelectionFragment_ViewBinding(
            AnnotationSourceSelectionFragment target, View source) {
        this.target = target;
        // Each lookup is required: a missing id throws, and the quoted field description goes into
        // the message. The AsType variants also cast the view to the given class.
        target.sourceFileSelectionSection = Utils.findRequiredView(
                source, R.id.source_file_selection_section, "field 'sourceFileSelectionSection'");
        target.annotationFileName = Utils.findRequiredViewAsType(
                source, R.id.annotation_file_name, "field 'annotationFileName'",
                TextView.class);
        target.userListSection = Utils.findRequiredView(
                source, R.id.annotation_user_list_section, "field 'userListSection'");
        target.userList = Utils.findRequiredViewAsType(
                source, R.id.annotation_user_list, "field 'userList'",
                RecyclerView.class);
        target.noAnnotationsAvailableSection = Utils.findRequiredView(
                source, R.id.no_annotations_available_section,
                "field 'noAnnotationsAvailableSection'");
        target.loadingIndicator = Utils.findRequiredView(
                source, R.id.loading_indicator, "field 'loadingIndicator'");
    }

    @Override
    public void unbind() {
        AnnotationSourceSelectionFragment target = this.target;
        // The bindings can be cleared only once; a second call finds target already null and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before the fields are cleared, so any repeated call fails at the check
        // above.
        this.target = null;

        target.sourceFileSelectionSection = null;
        target.annotationFileName = null;
        target.userListSection = null;
        target.userList = null;
        target.noAnnotationsAvailableSection = null;
        target.loadingIndicator = null;
    }
}
