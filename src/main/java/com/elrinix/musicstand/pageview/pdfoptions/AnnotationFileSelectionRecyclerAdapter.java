/*
 * Shows a list of PDF attachment summaries as section headers and selectable file rows, and marks
 * the row whose attachment id matches the selected id with a check. getItemViewType turns each
 * summary's type into a header or file row, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it in. File rows are clickable only while network connectivity is set,
 * and setHasNetworkConnectivity changes that state and rebinds every row. Each file row's
 * container carries its adapter position as a tag, so the shared click listener can tell which
 * summary was tapped.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.PdfAttachmentSummary;

import java.util.List;

public class AnnotationFileSelectionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference from the caller. Positions in this list are the row positions and the
     * values stored in the file rows' tags.
     */
    private final List<PdfAttachmentSummary> pdfAttachmentSummaryItems;
    /**
     * Both colors are read once from theme attributes in the constructor, so a theme change needs
     * a new adapter.
     */
    private final int itemTextColor;
    private final int disabledItemTextColor;
    private final String selectedAttachmentId;
    private final View.OnClickListener fileOnClickListener;
    /**
     * Starts as false, so file rows bind disabled until setHasNetworkConnectivity(true) is called.
     */
    private boolean hasNetworkConnectivity;

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        View topDivider;
        TextView title;

        public HeaderHolder(View view) {
            super(view);

            topDivider = view.findViewById(R.id.top_divider);
            title = view.findViewById(R.id.title);
        }
    }

    private static class AttachmentHolder extends RecyclerView.ViewHolder {
        View container;
        TextView filename;
        ImageView checkImage;
        View divider;

        public AttachmentHolder(View v) {
            super(v);

            container = v.findViewById(R.id.container);
            filename = v.findViewById(R.id.filename);
            checkImage = v.findViewById(R.id.check_image);
            divider = v.findViewById(R.id.divider);
        }
    }

    public AnnotationFileSelectionRecyclerAdapter(List<PdfAttachmentSummary> pdfAttachmentSummaryItems,
                                                  String selectedAttachmentId,
                                                  View.OnClickListener fileOnClickListener,
                                                  Context context) {
        this.pdfAttachmentSummaryItems = pdfAttachmentSummaryItems;
        this.selectedAttachmentId = selectedAttachmentId;
        this.fileOnClickListener = fileOnClickListener;
        itemTextColor = ViewUtils.getColorFromAttribute(context, R.attr.pdfOptionsItemTextColor);
        disabledItemTextColor = ViewUtils.getColorFromAttribute(context, R.attr.pdfOptionsDisabledItemTextColor);
    }

    @Override
    public int getItemCount() {
        return pdfAttachmentSummaryItems.size();
    }

    /**
     * Only the header at position 0 drops its top divider, so the first header has no line above
     * it.
     */
    private boolean shouldHideHeaderDivider(int position) {
        return position == 0;
    }

    /**
     * True for the last row or when the next row has a different type. The size check runs first,
     * so getItemViewType is never called for position + 1 past the end. With rows header, file,
     * file, header, file, the file at 1 shows a divider, the file at 2 hides it because a header
     * follows, and the file at 4 hides it because it is the last row.
     */
    private boolean hideDivider(int position) {
        return position >= pdfAttachmentSummaryItems.size() - 1 || getItemViewType(position) != getItemViewType(position + 1);
    }

    @Override
    public int getItemViewType(int position) {
        PdfAttachmentSummary pdfAttachmentSummary = pdfAttachmentSummaryItems.get(position);
        // Any type other than "header", including null, makes a file row. The constant comes
        // first, so a null type does not throw.
        if ("header".equals(pdfAttachmentSummary.getType())) {
            return 0;
        } else {
            return 1; // File
        }
    }

    private boolean isEnabled() {
        return hasNetworkConnectivity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PdfAttachmentSummary pdfAttachmentSummary = pdfAttachmentSummaryItems.get(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: // Header
                HeaderHolder headerHolder = (HeaderHolder) viewHolder;
                headerHolder.topDivider.setVisibility(shouldHideHeaderDivider(position) ? View.GONE : View.VISIBLE);
                headerHolder.title.setText(pdfAttachmentSummary.getPdfDisplayTitle() != null ? pdfAttachmentSummary.getPdfDisplayTitle() : "");
                break;
            case 1: // File
                AttachmentHolder attachmentHolder = (AttachmentHolder) viewHolder;
                Attachment attachment = pdfAttachmentSummary.getAttachment();

                attachmentHolder.filename.setText(pdfAttachmentSummary.getPdfDisplayTitle() != null ? pdfAttachmentSummary.getPdfDisplayTitle() : "");

                if (isEnabled()) {
                    attachmentHolder.container.setEnabled(true);
                    // The disabled branch also clears the listener, because a recycled holder
                    // keeps whatever listener an earlier bind set.
                    attachmentHolder.container.setOnClickListener(fileOnClickListener);
                    attachmentHolder.filename.setTypeface(null, Typeface.NORMAL);
                    attachmentHolder.filename.setTextColor(itemTextColor);
                } else {
                    attachmentHolder.container.setEnabled(false);
                    attachmentHolder.container.setOnClickListener(null);
                    attachmentHolder.filename.setTypeface(null, Typeface.ITALIC);
                    attachmentHolder.filename.setTextColor(disabledItemTextColor);
                }
                // INVISIBLE rather than GONE keeps the check's space, so filenames line up whether
                // or not they are selected.
                if (attachment.getId().equals(selectedAttachmentId)) {
                    attachmentHolder.checkImage.setVisibility(View.VISIBLE);
                } else {
                    attachmentHolder.checkImage.setVisibility(View.INVISIBLE);
                }
                // Set on every bind, so a recycled container always reports its current position
                // to fileOnClickListener.
                attachmentHolder.container.setTag(position);
                if (!hideDivider(position)) {
                    attachmentHolder.divider.setVisibility(View.VISIBLE);
                } else {
                    attachmentHolder.divider.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View headerView = inflater.inflate(R.layout.annotation_file_selection_header, parent, false);
            return new HeaderHolder(headerView);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View attachmentView = inflater.inflate(R.layout.annotation_file_selection_item, parent, false);
            return new AttachmentHolder(attachmentView);
        }
    }

    public void setHasNetworkConnectivity(boolean hasNetworkConnectivity) {
        if (this.hasNetworkConnectivity != hasNetworkConnectivity) {
            this.hasNetworkConnectivity = hasNetworkConnectivity;
            // Connectivity changes the enabled state of every file row, so all rows are rebound.
            // The equality check above skips this when the value has not changed.
            notifyDataSetChanged();
        }
    }
}
