/*
 * Draws one row per attachment, with its title, an enabled or disabled style, and a status icon. A
 * row is enabled when the device is online or the file is already downloaded. An enabled row gets
 * the click listener and an icon chosen from its download state. A disabled row is italic, has no
 * listener and shows no icon. Each row's position is stored as its container's tag so the shared
 * click listener can find the attachment, and a change in connectivity rebinds every row.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.models.Attachment;

import java.util.List;

public class PlanItemFileSelectionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is owned and refilled by the fragment, while this adapter only reads it.
     */
    private final List<Attachment> attachments;
    /**
     * The check icon appears only on the downloaded row whose id equals this value, which is fixed
     * for the adapter's lifetime.
     */
    private final String selectedAttachmentId;
    /**
     * Starts false, so until the first setHasNetworkConnectivity call only downloaded rows are
     * enabled.
     */
    private boolean hasNetworkConnectivity;
    private final View.OnClickListener fileOnClickListener;
    /**
     * Both colors are resolved once from theme attributes and reused for every bind.
     */
    private final int itemTextColor;
    private final int disabledItemTextColor;

    public PlanItemFileSelectionRecyclerAdapter(List<Attachment> attachments,
                                                 String selectedAttachmentId,
                                                 View.OnClickListener fileOnClickListener,
                                                 Context context) {
        this.attachments = attachments;
        this.selectedAttachmentId = selectedAttachmentId;
        this.fileOnClickListener = fileOnClickListener;
        this.itemTextColor = ViewUtils.getColorFromAttribute(context, R.attr.pdfOptionsItemTextColor);
        this.disabledItemTextColor = ViewUtils.getColorFromAttribute(context, R.attr.pdfOptionsDisabledItemTextColor);
    }

    // state: 0 hidden, 1 ready to download, 2 downloading, 3 download failed, 4 selected
    private void displayImage(int state, AttachmentHolder holder) {
        // Each case sets all four indicators, so a recycled holder never keeps an icon from the
        // row it showed before.
        switch (state) {
            case 4:
                holder.downloadImage.setVisibility(View.INVISIBLE);
                holder.progressSpinner.setVisibility(View.INVISIBLE);
                holder.downloadFailedImage.setVisibility(View.INVISIBLE);
                holder.checkImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.downloadImage.setVisibility(View.VISIBLE);
                holder.progressSpinner.setVisibility(View.INVISIBLE);
                holder.downloadFailedImage.setVisibility(View.INVISIBLE);
                holder.checkImage.setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.downloadImage.setVisibility(View.INVISIBLE);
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
            case 0:
                holder.downloadImage.setVisibility(View.INVISIBLE);
                holder.progressSpinner.setVisibility(View.INVISIBLE);
                holder.downloadFailedImage.setVisibility(View.INVISIBLE);
                holder.checkImage.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private boolean isEnabled(int position) {
        // For example, when offline a downloaded file stays enabled while a file that is not
        // downloaded is disabled; when online both are enabled.
        return hasNetworkConnectivity || attachments.get(position).isDownloaded();
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AttachmentHolder ah = (AttachmentHolder) viewHolder;
        Attachment attachment = attachments.get(position);

        ah.filename.setText(attachment.getPdfDisplayTitle());

        if (isEnabled(position)) {
            ah.container.setEnabled(true);
            ah.container.setOnClickListener(fileOnClickListener);
            ah.filename.setTypeface(null, Typeface.NORMAL);
            ah.filename.setTextColor(itemTextColor);
            // The checks run in priority order of downloaded, downloading, failed, then ready to
            // download; a downloaded row that is not the selected one shows no icon.
            if (attachment.isDownloaded()) {
                if (attachment.getId().equals(selectedAttachmentId)) {
                    displayImage(4, ah);
                } else {
                    displayImage(0, ah);
                }
            } else if (attachment.isDownloading()) {
                displayImage(2, ah);
            } else if (attachment.isDownloadFailed()) {
                displayImage(3, ah);
            } else {
                displayImage(1, ah);
            }
        } else {
            ah.container.setEnabled(false);
            // Clearing the listener matters because a recycled holder may still carry the one from
            // an enabled row.
            ah.container.setOnClickListener(null);
            ah.filename.setTypeface(null, Typeface.ITALIC);
            ah.filename.setTextColor(disabledItemTextColor);
            displayImage(0, ah);
        }
        // The tag is set for every row, including disabled ones, and the fragment's listener reads
        // it as an index into the shared list.
        ah.container.setTag(position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plan_item_file_selection_item, viewGroup, false);
        return new AttachmentHolder(view);
    }

    /**
     * Caches the row's views so they are looked up once per holder rather than on every bind.
     */
    private static class AttachmentHolder extends RecyclerView.ViewHolder {
        View container;
        TextView filename;
        ImageView downloadImage;
        ImageView checkImage;
        ImageView downloadFailedImage;
        ProgressBar progressSpinner;

        AttachmentHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            filename = itemView.findViewById(R.id.filename);
            downloadImage = itemView.findViewById(R.id.download_image);
            checkImage = itemView.findViewById(R.id.check_image);
            downloadFailedImage = itemView.findViewById(R.id.download_failed);
            progressSpinner = itemView.findViewById(R.id.progress_spinner);
        }
    }

    public void setHasNetworkConnectivity(boolean hasNetworkConnectivity) {
        // Rebinding only on a real change avoids redrawing the list on repeated broadcasts; when
        // it does change, every row that is not downloaded may flip between enabled and disabled.
        if (this.hasNetworkConnectivity != hasNetworkConnectivity) {
            this.hasNetworkConnectivity = hasNetworkConnectivity;
            notifyDataSetChanged();
        }
    }

}
