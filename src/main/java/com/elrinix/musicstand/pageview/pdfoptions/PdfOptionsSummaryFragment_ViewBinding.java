/*
 * Connects each bound field of PdfOptionsSummaryFragment to its view in an inflated layout, and
 * clears those fields again when unbind is called. The constructor looks up every id in the source
 * view and assigns it to the target. unbind then drops the target reference and nulls every field,
 * so it may be called only once per binding.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.musicstand.R;

public class PdfOptionsSummaryFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields were filled; it is set to null once unbind has run.
   */
  private PdfOptionsSummaryFragment target;

  /**
   * findRequiredView throws if an id is absent from the layout, and the AsType variant also checks
   * that the view is a TextView; the quoted string names the field in that error.
   */
  public PdfOptionsSummaryFragment_ViewBinding(PdfOptionsSummaryFragment target, View source) {
    this.target = target;

    target.fileSelectionSection = Utils.findRequiredView(source, R.id.file_selection_section, "field 'fileSelectionSection'");
    target.selectedFileItem = Utils.findRequiredView(source, R.id.selected_file_item, "field 'selectedFileItem'");
    target.selectedFileName = Utils.findRequiredViewAsType(source, R.id.selected_file_name, "field 'selectedFileName'", TextView.class);
    target.pdfEditingOptionsSection = Utils.findRequiredView(source, R.id.pdf_editing_options_section, "field 'pdfEditingOptionsSection'");
    target.reorderPages = Utils.findRequiredView(source, R.id.reorder_pages, "field 'reorderPages'");
    target.lyricsAndChordsTopDivider = Utils.findRequiredView(source, R.id.lyrics_and_chords_top_divider, "field 'lyricsAndChordsTopDivider'");
    target.editLyricsAndChords = Utils.findRequiredView(source, R.id.edit_lyrics_and_chords, "field 'editLyricsAndChords'");
    target.annotatorSection = Utils.findRequiredView(source, R.id.annotator_section, "field 'annotatorSection'");
    target.annotationFileSectionTopDivider = Utils.findRequiredView(source, R.id.annotation_file_section_top_divider, "field 'annotationFileSectionTopDivider'");
    target.annotationFileSection = Utils.findRequiredView(source, R.id.annotation_file_section, "field 'annotationFileSection'");
    target.annotationFileSameSection = Utils.findRequiredView(source, R.id.annotation_file_same_section, "field 'annotationFileSameSection'");
    target.annotationFileDifferentSection = Utils.findRequiredView(source, R.id.annotation_file_different_section, "field 'annotationFileDifferentSection'");
    target.annotationFileName = Utils.findRequiredViewAsType(source, R.id.annotation_file_name, "field 'annotationFileName'", TextView.class);
    target.annotationUser = Utils.findRequiredViewAsType(source, R.id.annotation_user, "field 'annotationUser'", TextView.class);
    target.sharePrintSection = Utils.findRequiredView(source, R.id.share_print_section, "field 'sharePrintSection'");
    target.shareButton = Utils.findRequiredView(source, R.id.share_button, "field 'shareButton'");
    target.printButton = Utils.findRequiredView(source, R.id.print_button, "field 'printButton'");
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PdfOptionsSummaryFragment target = this.target;
    // A second unbind throws because the target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the binding counts as released even while fields
    // are still being nulled.
    this.target = null;

    // Nulling every field releases the fragment's references to the layout's views; any later use
    // of them by the fragment will see null.
    target.fileSelectionSection = null;
    target.selectedFileItem = null;
    target.selectedFileName = null;
    target.pdfEditingOptionsSection = null;
    target.reorderPages = null;
    target.lyricsAndChordsTopDivider = null;
    target.editLyricsAndChords = null;
    target.annotatorSection = null;
    target.annotationFileSectionTopDivider = null;
    target.annotationFileSection = null;
    target.annotationFileSameSection = null;
    target.annotationFileDifferentSection = null;
    target.annotationFileName = null;
    target.annotationUser = null;
    target.sharePrintSection = null;
    target.shareButton = null;
    target.printButton = null;
    target.loadingIndicator = null;
  }
}
