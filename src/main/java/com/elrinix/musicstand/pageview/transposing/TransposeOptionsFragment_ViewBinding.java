/*
 * Looks up the transpose options screen's views in a given root view, stores them in the
 * fragment's fields, and clears those fields on unbind. The constructor fills every field at once:
 * one option view and one TextView label for each key from A flat to G sharp, plus the toolbar,
 * number, numeral, no-transpose and loading-indicator views. The stored target is the only state.
 * The first unbind clears it, so unbind must come after construction and only once.
 */
package com.elrinix.musicstand.pageview.transposing;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.elrinix.musicstand.R;

import butterknife.internal.Utils;

/**
 * Links one TransposeOptionsFragment to its views while the binding lasts; an instance binds once
 * in its constructor and can be unbound once.
 */
public class TransposeOptionsFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; null once unbind has run, which is how a second unbind is
     * detected.
     */
    private TransposeOptionsFragment target;

    /**
     * Each lookup searches source and its descendants by id. If an id is missing or the view is
     * not of the requested type, Butter Knife throws an IllegalStateException naming the quoted
     * field. A layout lacking any of these ids therefore fails here, with the fields before the
     * failing one already set on the fragment.
     */
    public TransposeOptionsFragment_ViewBinding(TransposeOptionsFragment target, View source) {
        this.target = target;

        // The toolbar comes from the pdf_options_toolbar id rather than a transpose-specific id,
        // so the inflated layout must carry that id.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.pdf_options_toolbar,
                "field 'toolbar'", Toolbar.class);
        // Each key gets two lookups: the option view, kept as a plain View, and its label, cast to
        // TextView so text can be set on it.
        target.keyOfAFlatOption = Utils.findRequiredView(source, R.id.key_of_a_flat,
                "field 'keyOfAFlatOption'");
        target.keyOfAFlatLabel = Utils.findRequiredViewAsType(source, R.id.key_of_a_flat_label,
                "field 'keyOfAFlatLabel'", TextView.class);
        target.keyOfAOption = Utils.findRequiredView(source, R.id.key_of_a,
                "field 'keyOfAOption'");
        target.keyOfALabel = Utils.findRequiredViewAsType(source, R.id.key_of_a_label,
                "field 'keyOfALabel'", TextView.class);
        target.keyOfASharpOption = Utils.findRequiredView(source, R.id.key_of_a_sharp,
                "field 'keyOfASharpOption'");
        target.keyOfASharpLabel = Utils.findRequiredViewAsType(source, R.id.key_of_a_sharp_label,
                "field 'keyOfASharpLabel'", TextView.class);
        target.keyOfBFlatOption = Utils.findRequiredView(source, R.id.key_of_b_flat,
                "field 'keyOfBFlatOption'");
        target.keyOfBFlatLabel = Utils.findRequiredViewAsType(source, R.id.key_of_b_flat_label,
                "field 'keyOfBFlatLabel'", TextView.class);
        target.keyOfBOption = Utils.findRequiredView(source, R.id.key_of_b,
                "field 'keyOfBOption'");
        target.keyOfBLabel = Utils.findRequiredViewAsType(source, R.id.key_of_b_label,
                "field 'keyOfBLabel'", TextView.class);
        target.keyOfCOption = Utils.findRequiredView(source, R.id.key_of_c,
                "field 'keyOfCOption'");
        target.keyOfCLabel = Utils.findRequiredViewAsType(source, R.id.key_of_c_label,
                "field 'keyOfCLabel'", TextView.class);
        target.keyOfCSharpOption = Utils.findRequiredView(source, R.id.key_of_c_sharp,
                "field 'keyOfCSharpOption'");
        target.keyOfCSharpLabel = Utils.findRequiredViewAsType(source, R.id.key_of_c_sharp_label,
                "field 'keyOfCSharpLabel'", TextView.class);
        target.keyOfDFlatOption = Utils.findRequiredView(source, R.id.key_of_d_flat,
                "field 'keyOfDFlatOption'");
        target.keyOfDFlatLabel = Utils.findRequiredViewAsType(source, R.id.key_of_d_flat_label,
                "field 'keyOfDFlatLabel'", TextView.class);
        target.keyOfDOption = Utils.findRequiredView(source, R.id.key_of_d,
                "field 'keyOfDOption'");
        target.keyOfDLabel = Utils.findRequiredViewAsType(source, R.id.key_of_d_label,
                "field 'keyOfDLabel'", TextView.class);
        target.keyOfDSharpOption = Utils.findRequiredView(source, R.id.key_of_d_sharp,
                "field 'keyOfDSharpOption'");
        target.keyOfDSharpLabel = Utils.findRequiredViewAsType(source, R.id.key_of_d_sharp_label,
                "field 'keyOfDSharpLabel'", TextView.class);
        target.keyOfEFlatOption = Utils.findRequiredView(source, R.id.key_of_e_flat,
                "field 'keyOfEFlatOption'");
        target.keyOfEFlatLabel = Utils.findRequiredViewAsType(source, R.id.key_of_e_flat_label,
                "field 'keyOfEFlatLabel'", TextView.class);
        target.keyOfEOption = Utils.findRequiredView(source, R.id.key_of_e,
                "field 'keyOfEOption'");
        target.keyOfELabel = Utils.findRequiredViewAsType(source, R.id.key_of_e_label,
                "field 'keyOfELabel'", TextView.class);
        target.keyOfFOption = Utils.findRequiredView(source, R.id.key_of_f,
                "field 'keyOfFOption'");
        target.keyOfFLabel = Utils.findRequiredViewAsType(source, R.id.key_of_f_label,
                "field 'keyOfFLabel'", TextView.class);
        target.keyOfFSharpOption = Utils.findRequiredView(source, R.id.key_of_f_sharp,
                "field 'keyOfFSharpOption'");
        target.keyOfFSharpLabel = Utils.findRequiredViewAsType(source, R.id.key_of_f_sharp_label,
                "field 'keyOfFSharpLabel'", TextView.class);
        target.keyOfGFlatOption = Utils.findRequiredView(source, R.id.key_of_g_flat,
                "field 'keyOfGFlatOption'");
        target.keyOfGFlatLabel = Utils.findRequiredViewAsType(source, R.id.key_of_g_flat_label,
                "field 'keyOfGFlatLabel'", TextView.class);
        target.keyOfGOption = Utils.findRequiredView(source, R.id.key_of_g,
                "field 'keyOfGOption'");
        target.keyOfGLabel = Utils.findRequiredViewAsType(source, R.id.key_of_g_label,
                "field 'keyOfGLabel'", TextView.class);
        target.keyOfGSharpOption = Utils.findRequiredView(source, R.id.key_of_g_sharp,
                "field 'keyOfGSharpOption'");
        target.keyOfGSharpLabel = Utils.findRequiredViewAsType(source, R.id.key_of_g_sharp_label,
                "field 'keyOfGSharpLabel'", TextView.class);
        // The number, numeral and no-transpose choices have option views only, with no matching
        // label fields.
        target.numberOption = Utils.findRequiredView(source, R.id.number,
                "field 'numberOption'");
        target.numeralOption = Utils.findRequiredView(source, R.id.numeral,
                "field 'numeralOption'");
        target.noTransposeOption = Utils.findRequiredView(source, R.id.no_transpose,
                "field 'noTransposeOption'");
        // The loading indicator is kept as a plain View, so only View methods such as visibility
        // changes apply without a cast.
        target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator,
                "field 'loadingIndicator'");
    }

    @Override
    public void unbind() {
        // Copies the target into a local so the field can be cleared before the fragment's own
        // fields are nulled.
        TransposeOptionsFragment target = this.target;
        // A second unbind finds target null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field the constructor set, so the fragment keeps no references into source;
        // code that touches these fields must run only while a binding is in place.
        target.toolbar = null;
        target.keyOfAFlatOption = null;
        target.keyOfAFlatLabel = null;
        target.keyOfAOption = null;
        target.keyOfALabel = null;
        target.keyOfASharpOption = null;
        target.keyOfASharpLabel = null;
        target.keyOfBFlatOption = null;
        target.keyOfBFlatLabel = null;
        target.keyOfBOption = null;
        target.keyOfBLabel = null;
        target.keyOfCOption = null;
        target.keyOfCLabel = null;
        target.keyOfCSharpOption = null;
        target.keyOfCSharpLabel = null;
        target.keyOfDFlatOption = null;
        target.keyOfDFlatLabel = null;
        target.keyOfDOption = null;
        target.keyOfDLabel = null;
        target.keyOfDSharpOption = null;
        target.keyOfDSharpLabel = null;
        target.keyOfEFlatOption = null;
        target.keyOfEFlatLabel = null;
        target.keyOfEOption = null;
        target.keyOfELabel = null;
        target.keyOfFOption = null;
        target.keyOfFLabel = null;
        target.keyOfFSharpOption = null;
        target.keyOfFSharpLabel = null;
        target.keyOfGFlatOption = null;
        target.keyOfGFlatLabel = null;
        target.keyOfGOption = null;
        target.keyOfGLabel = null;
        target.keyOfGSharpOption = null;
        target.keyOfGSharpLabel = null;
        target.numberOption = null;
        target.numeralOption = null;
        target.noTransposeOption = null;
        target.loadingIndicator = null;
    }
}
