/*
 * List adapter for a dropdown of PDF attachments, where each row shows a title and at most one
 * status indicator: download, spinner, failure, or a check for the attachment currently shown. A
 * row is enabled only if its item has an id and there is either network connectivity or a
 * downloaded file. getView asks isEnabled, then renders enabled rows by download state and
 * disabled rows in italic with no indicator. Connectivity starts as false and changes through
 * setHasNetworkConnectivity, which can also redraw the list.
 */
package com.elrinix.musicstand.plans.plandetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrinix.musicstand.R;
import com.elrinix.pco.models.Attachment;

import java.util.List;

public class PdfAttachmentAdapter extends ArrayAdapter<Attachment> {

    private LayoutInflater inflater;
    private int layoutResourceId;
    private int planItemId;

    private boolean darkMode;
    private String currentAttachmentId;

    private int filenameTextColor;
    private int filenameTextColorDark;
    private int filenameTextColorDisabled;
    private int filenameTextColorDisabledDark;

    /**
     * Defaults to false, so until setHasNetworkConnectivity is called only downloaded attachments
     * are enabled.
     */
    private boolean hasNetworkConnectivity;

    public PdfAttachmentAdapter(Context context, int layoutResourceId, List<Attachment> attachmentList,
                                int planItemId, String currentAttachmentId, boolean darkMode) {
        super(context, layoutResourceId, attachmentList);
        // The context must be an Activity, since it is cast here to get its layout inflater; any
        // other Context throws ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
        this.layoutResourceId = layoutResourceId;
        this.planItemId = planItemId;

        this.currentAttachmentId = currentAttachmentId;
        this.darkMode = darkMode;

        filenameTextColor = ContextCompat.getColor(context, R.color.plan_detail_pdf_file_dropdown_text_color);
        filenameTextColorDark = ContextCompat.getColor(context, R.color.plan_detail_pdf_file_dropdown_text_color_dark);
        filenameTextColorDisabled = ContextCompat.getColor(context, R.color.plan_detail_pdf_file_dropdown_text_color_disabled);
        filenameTextColorDisabledDark = ContextCompat.getColor(context, R.color.plan_detail_pdf_file_dropdown_text_color_disabled_dark);
    }

    /**
     * Returning false makes the list ask isEnabled for each row instead of treating all rows as
     * selectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttachmentHolder holder;
        // A recycled row reuses the holder stored in its tag, so the findViewById lookups run once
        // per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new AttachmentHolder();

            holder.txtFilename = (TextView) convertView.findViewById(R.id.pdf_selection_list_item_detail_textview);
            holder.downloadImage = (ImageView) convertView.findViewById(R.id.pdf_selection_download_image);
            holder.progressSpinner = (ProgressBar) convertView.findViewById(R.id.pdf_selection_progress_spinner);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.pdf_selection_check_image);
            holder.downloadFailedImage = (ImageView) convertView.findViewById(R.id.pdf_selection_download_failed);

            convertView.setTag(holder);
        } else {
            holder = (AttachmentHolder) convertView.getTag();
        }

        Attachment attachment = getItem(position);
        if (attachment != null) {
            holder.txtFilename.setText(attachment.getPdfDisplayTitle());

            // Both branches set typeface, colour and indicator because a recycled row may still
            // carry another row's state.
            if (isEnabled(position)) {
                holder.txtFilename.setTypeface(null, Typeface.NORMAL);
                holder.txtFilename.setTextColor(
                        darkMode ? filenameTextColorDark : filenameTextColor);
                if (attachment.isDownloaded()) {
                    // getId is non-null here because isEnabled requires it. Example: online,
                    // downloaded, and id equal to currentAttachmentId gives the check (4);
                    // downloaded with a different id gives no indicator (0).
                    if (attachment.getId().equals(currentAttachmentId)) {
                        displayImage(4, holder);
                    } else {
                        displayImage(0, holder);
                    }
                } else if (attachment.isDownloading()) {
                    displayImage(2, holder);
                } else if (attachment.isDownloadFailed()) {
                    displayImage(3, holder);
                } else {
                    displayImage(1, holder);
                }
            } else {
                // A disabled row, for example an undownloaded file while offline, shows muted
                // italic text and no indicator, whatever its download state.
                holder.txtFilename.setTypeface(null, Typeface.ITALIC);
                holder.txtFilename.setTextColor(
                        darkMode ? filenameTextColorDisabledDark : filenameTextColorDisabled);
                displayImage(0, holder);
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // The checks short-circuit, so getId and isDownloaded are reached only for a non-null
        // item. Offline with isDownloaded false gives a disabled row; online, any item with an id
        // is enabled.
        return getItem(position) != null &&
                getItem(position).getId() != null &&
                (hasNetworkConnectivity || getItem(position).isDownloaded());
    }

    // 0: no indicator, 1: download, 2: downloading, 3: download failed, 4: current (checked)
    private void displayImage(int visibility, AttachmentHolder holder) {
        // Each state sets all four indicators so at most one is visible; a value outside 0 to 4
        // changes nothing.
        switch (visibility) {
            case 0:
                holder.downloadImage.setVisibility(View.INVISIBLE);
                holder.progressSpinner.setVisibility(View.INVISIBLE);
                holder.downloadFailedImage.setVisibility(View.INVISIBLE);
                holder.checkImage.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.downloadImage.setVisibility(View.VISIBLE);
                holder.progressSpinner.setVisibility(View.INVISIBLE);
                holder.downloadFailedImage.setVisibility(View.INVISIBLE);
                holder.checkImage.setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.downloadImage.setVisibility(View.INVISIBLE);
                // An already visible spinner is left untouched, so rebinding during a download
                // only shows it when it is still hidden.
                if (holder.progressSpinner.getVisibility() != View.VISIBLE) {
                    holder.progressSpinner.setVisibility(View.VISIBLE);
                }
                holder.downloadFailedImage.setVisibility(View.INVISIBLE);
                holder.checkImage.setVisibility(View.INVISIBLE);
                break;
            case 3:
                holder.downloadImage.setVisibility(View.INVISIBLE);
                holder.progressSpinner.setVisibility(View.INVISIBLE);
                holder.downloadFailedImage.setVisibility(View.VISIBLE);
                holder.checkImage.setVisibility(View.INVISIBLE);
                break;
            case 4:
                holder.downloadImage.setVisibility(View.INVISIBLE);
                holder.progressSpinner.setVisibility(View.INVISIBLE);
                holder.downloadFailedImage.setVisibility(View.INVISIBLE);
                holder.checkImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setHasNetworkConnectivity(boolean hasNetworkConnectivity, boolean refresh) {
        this.hasNetworkConnectivity = hasNetworkConnectivity;
        // With refresh false, the new value shows only when rows are next rebound.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    private static class AttachmentHolder {
        TextView txtFilename;
        ImageView downloadImage;
        ProgressBar progressSpinner;
        ImageView checkImage;
        ImageView downloadFailedImage;
    }

}
