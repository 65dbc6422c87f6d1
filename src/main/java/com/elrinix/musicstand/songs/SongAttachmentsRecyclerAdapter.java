/*
 * Shows a song's attachments as one RecyclerView list that mixes header rows and attachment rows,
 * both taken from a single list of summary items whose type string picks the row kind.
 * getItemViewType maps "header" to type 0 and everything else to type 1, and onCreateViewHolder
 * and onBindViewHolder switch on those same two numbers, so all three must stay in step. An
 * attachment row is enabled only when it has an attachment and the device is either online or
 * already holds the file. Enabled rows get the click listener and a download status icon, while
 * disabled rows are greyed, italic and show no icon. Connectivity and drag permission are kept as
 * adapter state, and each setter rebinds the whole list only when its value changes.
 */
package com.elrinix.musicstand.songs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.models.SongAttachmentsSummaryItem;
import com.elrinix.pco.models.Attachment;

import java.util.List;

public class SongAttachmentsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Holds the row's views, looked up once when the layout is inflated, so binding a recycled row
     * does not search the view tree again.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView displayTitle;
        View downloadImage;
        View downloadFailedImage;
        View progressSpinner;
        View divider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.song_attachments_info_container);
            displayTitle = itemView.findViewById(R.id.displayTitle);
            downloadImage = itemView.findViewById(R.id.attachments_list_download_image);
            downloadFailedImage = itemView.findViewById(R.id.attachments_list_download_failed);
            progressSpinner = itemView.findViewById(R.id.attachments_list_progress_spinner);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView displayTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            displayTitle = itemView.findViewById(R.id.displayTitle);
        }
    }

    /**
     * Stored as given and read by position, so changes the caller makes to this list appear only
     * after a notify call.
     */
    private List<SongAttachmentsSummaryItem> attachmentsSummaryItems;
    private View.OnClickListener attachmentOnClickListener;
    private View.OnLongClickListener attachmentOnLongClickListener;
    /**
     * Starts false, so until setHasNetworkConnectivity is first called only attachments that are
     * already downloaded are enabled.
     */
    private boolean hasNetworkConnectivity;
    /**
     * Starts false, so no row gets the long-click listener until setDragAllowed(true) is called.
     */
    private boolean dragAllowed = false;

    /**
     * Both colors are resolved once from the context here, so binding a row needs no context.
     */
    private int itemTextColorEnabled;
    private int itemTextColorDisabled;

    public SongAttachmentsRecyclerAdapter(List<SongAttachmentsSummaryItem> attachmentsSummaryItems,
                                          View.OnClickListener attachmentOnClickListener, View.OnLongClickListener attachmentOnLongClickListener,
                                          Context context) {
        this.attachmentsSummaryItems = attachmentsSummaryItems;
        this.attachmentOnClickListener = attachmentOnClickListener;
        this.attachmentOnLongClickListener = attachmentOnLongClickListener;
        itemTextColorEnabled = ContextCompat.getColor(context, R.color.ms_list_item_text_color_neutral);
        itemTextColorDisabled = ContextCompat.getColor(context, R.color.ms_list_item_text_disabled_color_neutral);
    }

    @Override
    public int getItemCount() {
        return attachmentsSummaryItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        String itemType = attachmentsSummaryItems.get(position).getType();
        if ("header".equals(itemType)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Header rows and rows without an attachment are never enabled, and the null check runs before
     * isDownloaded so that call is never made on null. Example: an attachment that is not
     * downloaded gives false while offline, and the same row becomes enabled once connectivity
     * returns.
     */
    public boolean isEnabled(int position) {

        return !"header".equals(attachmentsSummaryItems.get(position).getType())
                && attachmentsSummaryItems.get(position).getAttachment() != null
                && (hasNetworkConnectivity || attachmentsSummaryItems.get(position).getAttachment().isDownloaded());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        SongAttachmentsSummaryItem attachmentSummaryItem = attachmentsSummaryItems.get(position);
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)viewHolder;
                headerViewHolder.displayTitle.setText(attachmentSummaryItem.getPdfDisplayTitle());
                break;
            case 1:
                ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;
                Attachment attachment = attachmentSummaryItem.getAttachment();
                itemViewHolder.displayTitle.setText(attachmentSummaryItem.getPdfDisplayTitle());
                // Only enabled rows reach the status checks, so attachment is known to be non-null
                // there. The checks run in the order downloaded, downloading, failed, and
                // otherwise not downloaded, and the first flag that is true decides the icon.
                if (isEnabled(position)) {
                    itemViewHolder.itemView.setOnClickListener(attachmentOnClickListener);
                    // The long-click listener needs both drag permission and connectivity.
                    // Otherwise null is set, which also clears a listener left on a recycled
                    // holder.
                    itemViewHolder.itemView.setOnLongClickListener(
                            dragAllowed && hasNetworkConnectivity ? attachmentOnLongClickListener : null
                    );
                    itemViewHolder.itemView.setEnabled(true);
                    itemViewHolder.displayTitle.setTypeface(null, Typeface.NORMAL);
                    itemViewHolder.displayTitle.setTextColor(itemTextColorEnabled);
                    if (attachment.isDownloaded()) {
                        displayImage(0, itemViewHolder);
                    } else if (attachment.isDownloading()) {
                        displayImage(2, itemViewHolder);
                    } else if (attachment.isDownloadFailed()) {
                        displayImage(3, itemViewHolder);
                    } else {
                        displayImage(1, itemViewHolder);
                    }
                } else {
                    // Listeners are cleared on purpose, because a recycled holder could otherwise
                    // keep the listeners of an enabled row.
                    itemViewHolder.itemView.setOnClickListener(null);
                    itemViewHolder.itemView.setOnLongClickListener(null);
                    itemViewHolder.itemView.setEnabled(false);
                    itemViewHolder.displayTitle.setTypeface(null, Typeface.ITALIC);
                    itemViewHolder.displayTitle.setTextColor(itemTextColorDisabled);
                    displayImage(0, itemViewHolder);
                }
                // INVISIBLE rather than GONE keeps each row the same height whether or not the
                // divider shows.
                itemViewHolder.divider.setVisibility(
                        shouldShowDivider(position) ? View.VISIBLE : View.INVISIBLE
                );
                // The position tag lets the shared click listeners tell which item was tapped.
                itemViewHolder.itemView.setTag(position);
                break;
        }
    }

     @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0 or 1, though getItemViewType returns only
        // those two.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_all_attachments_attachment_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case 1:
                 view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_all_attachments_list_item_detail, parent, false);
                 viewHolder = new ItemViewHolder(view);
                 break;
        }
        return viewHolder;
    }

    /**
     * Rebinds every row only when the flag actually changes, so calling it repeatedly with the
     * same value does no work.
     */
    public void setDragAllowed(boolean dragAllowed) {
        if (this.dragAllowed != dragAllowed) {
            this.dragAllowed = dragAllowed;
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds every row on a change, because both the enabled state and the long-click listener
     * depend on connectivity.
     */
    public void setHasNetworkConnectivity(boolean hasNetworkConnectivity) {
        if (this.hasNetworkConnectivity != hasNetworkConnectivity) {
            this.hasNetworkConnectivity = hasNetworkConnectivity;
            notifyDataSetChanged();
        }
    }

    // imageType: 0 = nothing shown, 1 = download icon, 2 = progress spinner, 3 = download failed icon
    private void displayImage(int imageType, ItemViewHolder itemViewHolder) {
        switch (imageType) {
            case 0:
                itemViewHolder.downloadImage.setVisibility(View.INVISIBLE);
                itemViewHolder.progressSpinner.setVisibility(View.INVISIBLE);
                itemViewHolder.downloadFailedImage.setVisibility(View.INVISIBLE);
                break;
            case 1:
                itemViewHolder.downloadImage.setVisibility(View.VISIBLE);
                itemViewHolder.progressSpinner.setVisibility(View.INVISIBLE);
                itemViewHolder.downloadFailedImage.setVisibility(View.INVISIBLE);
                break;
            case 2:
                itemViewHolder.downloadImage.setVisibility(View.INVISIBLE);
                // The spinner's visibility is set only when it is not already visible, so
                // rebinding a row that is still downloading leaves a running spinner alone.
                if (itemViewHolder.progressSpinner.getVisibility() != View.VISIBLE) {
                    itemViewHolder.progressSpinner.setVisibility(View.VISIBLE);
                }
                itemViewHolder.downloadFailedImage.setVisibility(View.INVISIBLE);
                break;
            case 3:
                itemViewHolder.downloadImage.setVisibility(View.INVISIBLE);
                itemViewHolder.progressSpinner.setVisibility(View.INVISIBLE);
                itemViewHolder.downloadFailedImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * A divider shows under a row only when the next row has the same view type. Example: for
     * header, attachment, attachment, header, position 1 shows a divider, position 2 does not
     * because a header follows, and the last position never does.
     */
    private boolean shouldShowDivider(int position) {
        if (position == attachmentsSummaryItems.size() - 1) {
            return false;
        }
        return (getItemViewType(position) == getItemViewType(position+1));
    }
}
