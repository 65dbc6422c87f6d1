/*
 * Binds a mutable list of plan items to a RecyclerView as two kinds of row: section headers (view
 * type 0) and every other item (view type 1). Rows can be reordered by swapping entries of the
 * shared list. Each row is also a platform drag-and-drop target that shows an animated insertion
 * indicator and reports drops one slot below itself to the add listener. Caller-supplied click
 * listeners find their row through the clicked view's tag, which binding sets and each click
 * refreshes with the live adapter position. Updates come from calculateDiff, which matches items
 * by id and compares the fields the rows display.
 */
package com.elrinix.musicstand.plans.plandetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.animation.ViewAnimationHelper;
import com.elrinix.musicstand.settings.SettingsUtils;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.Collections;
import java.util.List;

public class PlanDetailRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PlanDetailItemTouchHelperAdapter {

    /**
     * Seeded from settings in the constructor and changed through setShowDescription, which
     * rebinds every row only when the value actually flips.
     */
    private boolean showDescription;

    /**
     * The same list object the caller passed in, not a copy, so the swaps made by onItemMove are
     * visible to the caller too.
     */
    private final List<PlanItem> data;

    /**
     * Wrapped per holder by withCurrentPosition; the button is visible only for rows whose PDF
     * section is shown and whose page reorder is enabled.
     */
    private final View.OnClickListener pdfPageReorderOnClickListener;

    private final View.OnClickListener popupMenuClickListener;

    /**
     * Handed to each item holder as its PDF file name click listener.
     */
    private final View.OnClickListener planItemMusicStandAttachmentOnClickListener;

    /**
     * Attached to a row's container only while isItemEnabled holds for that row.
     */
    private final View.OnClickListener itemOnClickListener;

    /**
     * Both title colours are resolved once from theme attributes of the constructor's context:
     * song rows use this one, and every other item row uses itemTitleTextColor.
     */
    private final int songTitleTextColor;

    private final int itemTitleTextColor;

    /**
     * Read only at bind time, so rows that are already bound keep their button visibility until
     * they are rebound.
     */
    private boolean popupMenuButtonEnabled; // default to false

    /**
     * May be null; every use checks for null first.
     */
    private final PlanDetailItemOrderChangeListener planDetailItemOrderChangeListener;

    private final PlanDetailItemAddListener planDetailItemAddListener;



    /**
     * Header rows show only a title and an insertion indicator; clearing the drag background
     * removes it entirely, unlike item rows, which restore a theme drawable.
     */
    private class PlanDetailHeaderHolder extends BasePlanDetailViewHolder implements PlanDetailItemTouchHelperViewHolder {
        View newItemIndicator;
        TextView headerTitle;

        public PlanDetailHeaderHolder(View itemView) {
            super(itemView);
            newItemIndicator = itemView.findViewById(R.id.newItemIndicator);
            headerTitle = itemView.findViewById(R.id.planDetailHeaderTitle);
        }

        @Override
        public int getPlanItemPosition() {
            return getBindingAdapterPosition();
        }

        @Override
        void onDragEnded() {
            hideNewItemIndicator(newItemIndicator);
        }

        @Override
        void onDragEntered() {
            showNewItemIndicator(newItemIndicator);
        }

        @Override
        void onDragExited() {
            hideNewItemIndicator(newItemIndicator);
        }

        @Override
        public void setClearedBackground() {
            itemView.setBackgroundResource(0);
        }

        @Override
        public void setSelectedBackground() {
            itemView.setBackgroundResource(R.color.ms_list_item_dragging_background_color);
        }

    }

    /**
     * Holder for every non-header row. Its click listeners are attached once here, and the rows
     * they act on are read from view tags set at bind time and refreshed on each click.
     */
    private class PlanDetailItemHolder extends BasePlanDetailViewHolder implements PlanDetailItemTouchHelperViewHolder {

        View newItemIndicator;

        View planDetailItemContainer;
        View planDetailTitlePaddingBottom;
        TextView songLength;
        TextView songTitle;
        TextView songKey;

        View pdfFileSection;
        View pdfFileSelectionSection;
        TextView pdfFile;
        View pdfFileDownloadFailedIndicator;
        View pdfFileDownloadingIndicator;
        View pdfFileNotDownloadedIndicator;

        View informationSection;
        TextView information;
        ImageView reorderButton;

        ImageView popupMenuButton;

        View dividerBottom;

        /**
         * Built once per holder, so each bind can attach or detach the same wrapper depending on
         * isItemEnabled.
         */
        View.OnClickListener containerClickListener;

        public PlanDetailItemHolder(
                View itemView,
                View.OnClickListener pageReorderListener,
                View.OnClickListener popupMenuListener,
                View.OnClickListener pdfFileClickListener) {
            super(itemView);
            newItemIndicator = itemView.findViewById(R.id.newItemIndicator);
            planDetailItemContainer = itemView.findViewById(R.id.planDetailItemContainer);
            planDetailTitlePaddingBottom = itemView.findViewById(R.id.planDetailTitlePaddingBottom);
            songLength = itemView.findViewById(R.id.planDetailSongLength);
            songTitle = itemView.findViewById(R.id.planDetailSongTitle);
            songKey = itemView.findViewById(R.id.planDetailSongKey);

            pdfFileSection = itemView.findViewById(R.id.planDetailPdfFileSection);
            pdfFileSelectionSection = itemView.findViewById(R.id.planDetailPdfFileSelectionSection);
            pdfFile = itemView.findViewById(R.id.planDetailPdfFile);
            // This is the music-stand attachment listener passed in from onCreateViewHolder.
            pdfFile.setOnClickListener(withCurrentPosition(pdfFileClickListener));
            pdfFileDownloadFailedIndicator = itemView.findViewById(R.id.plan_detail_pdf_file_download_failed);
            pdfFileDownloadingIndicator = itemView.findViewById(R.id.plan_detail_pdf_file_progress_spinner);
            pdfFileNotDownloadedIndicator = itemView.findViewById(R.id.plan_detail_pdf_file_not_downloaded);

            informationSection = itemView.findViewById(R.id.planDetailInformationSection);
            information = itemView.findViewById(R.id.planDetailInformation);

            reorderButton = itemView.findViewById(R.id.pdfPageReorderPlanDetailButton);
            reorderButton.setOnClickListener(withCurrentPosition(pageReorderListener));

            popupMenuButton = itemView.findViewById(R.id.popup_menu_button);
            popupMenuButton.setOnClickListener(withCurrentPosition(popupMenuListener));
            dividerBottom = itemView.findViewById(R.id.divider_bottom);
            // Reads the adapter's field directly rather than a constructor parameter; binding
            // decides whether the container actually gets it.
            containerClickListener = withCurrentPosition(itemOnClickListener);
        }

        /**
         * Returns null for a null listener, so that view gets no click listener at all. Otherwise
         * it overwrites the clicked view's tag with the live adapter position before delegating.
         * For example, a row bound at 3 and dragged to 1 without a rebind still has tag 3, but the
         * listener receives 1. Clicks are ignored while the holder has no position, such as during
         * its removal.
         */
        private View.OnClickListener withCurrentPosition(final View.OnClickListener listener) {
            if (listener == null) {
                return null;
            }
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = getBindingAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        view.setTag(currentPosition);
                        listener.onClick(view);
                    }
                }
            };
        }

        /**
         * Entering shows the insertion indicator; exiting or the end of any drag hides it. The
         * base class's flag turns repeated calls into no-ops.
         */
        @Override
        void onDragEnded() {
            hideNewItemIndicator(newItemIndicator);
        }

        @Override
        void onDragEntered() {
            showNewItemIndicator(newItemIndicator);
        }

        @Override
        void onDragExited() {
            hideNewItemIndicator(newItemIndicator);
        }


        @Override
        public void setClearedBackground() {
            // Restores the theme's container drawable instead of clearing the background, because
            // item rows have a themed background of their own.
            ViewCompat.setBackground(itemView, ViewUtils.getDrawableFromAttribute(itemView.getContext(), R.attr.planItemContainerBackground));
        }

        @Override
        public void setSelectedBackground() {
            itemView.setBackgroundResource(R.color.ms_list_item_dragging_background_color);
        }

    }

    /**
     * Shared by both holder types. It installs the drag listener on the row, tracks whether the
     * insertion indicator is visible so each show or hide animation runs once per transition, and
     * forwards the selected and cleared callbacks to the order-change listener.
     */
    private abstract class BasePlanDetailViewHolder
            extends RecyclerView.ViewHolder
            implements PlanDetailItemTouchHelperViewHolder {
        private boolean newItemIndicatorShowing;

        private final View.OnDragListener onDragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {

                boolean result;

                // Returning true for STARTED registers the view for the rest of this drag; a view
                // that returns false there receives no further events until the next drag begins.
                switch (dragEvent.getAction()) {

                    case DragEvent.ACTION_DRAG_STARTED:
                        result = true;
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        onDragEnded();
                        result = true;
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        onDragEntered();
                        result = true;
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        result = true;
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        onDragExited();
                        result = true;
                        break;
                    case DragEvent.ACTION_DROP:
                        // Targets the slot below this row: a drop on the row at position 2 asks
                        // the add listener to insert at 3.
                        if (planDetailItemAddListener != null) {
                            planDetailItemAddListener.onNewItemDrop(getPlanItemPosition() + 1, dragEvent);
                        }
                        result = true;
                        break;
                    // Any other action is reported as not handled.
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        };

        abstract void onDragEnded();

        abstract void onDragEntered();

        abstract void onDragExited();

        public BasePlanDetailViewHolder(View itemView) {
            super(itemView);
            newItemIndicatorShowing = false;
            // Makes every row, header or item, a drop target for the whole time its holder lives.
            itemView.setOnDragListener(onDragListener);
        }

        /**
         * The drop handler calls this to compute its insertion slot.
         */
        public int getPlanItemPosition() {
            return getBindingAdapterPosition();
        }

        protected void hideNewItemIndicator(View newItemIndicator) {
            // Checking the flag first means a DRAG_ENDED that arrives after DRAG_EXITED does not
            // run the hide animation a second time.
            if (newItemIndicatorShowing) {
                newItemIndicatorShowing = false;
                ViewAnimationHelper.hideView(newItemIndicator, true, 250);
            }
        }

        @Override
        public void onItemClear() {
            if (planDetailItemOrderChangeListener != null) {
                planDetailItemOrderChangeListener.onItemOrderChangeFinished();
            }
        }

        @Override
        public void onItemSelected() {
            if (planDetailItemOrderChangeListener != null) {
                planDetailItemOrderChangeListener.onItemOrderChangeStarted();
            }
        }

        protected void showNewItemIndicator(View newItemIndicator) {
            if (!newItemIndicatorShowing) {
                newItemIndicatorShowing = true;
                ViewAnimationHelper.showView(newItemIndicator, true, 250);
            }
        }

    }

    /**
     * Identity is the item id. Contents cover every item field that onBindViewHolder reads,
     * including the selected attachment's id, title and download flags.
     */
    private static class PlanItemsDiffCallback extends DiffUtil.Callback {

        List<PlanItem> newPlanItems;

        List<PlanItem> oldPlanItems;

        /**
         * The new list comes first; calculateDiff passes the incoming items here and the adapter's
         * current data as the old list.
         */
        public PlanItemsDiffCallback(List<PlanItem> newPlanItems, List<PlanItem> oldPlanItems) {
            this.newPlanItems = newPlanItems;
            this.oldPlanItems = oldPlanItems;
        }

        /**
         * Both attachments must be non-null to be equal. If either side is null, or both are, the
         * contents count as changed and DiffUtil reports a change for that row.
         */
        private boolean selectedAttachmentsAreEqual(Attachment oldAttachment, Attachment newAttachment) {
            boolean result =
                    (oldAttachment != null && newAttachment != null)
                            && TextUtils.equals(oldAttachment.getId(), newAttachment.getId())
                            && TextUtils.equals(oldAttachment.getPdfDisplayTitle(), newAttachment.getPdfDisplayTitle())
                            && oldAttachment.isDownloadFailed() == newAttachment.isDownloadFailed()
                            && oldAttachment.isDownloading() == newAttachment.isDownloading()
                            && oldAttachment.isDownloaded() == newAttachment.isDownloaded();
            return result;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // DiffUtil calls this only for pairs that areItemsTheSame has already matched. A
            // difference in any compared field marks the row changed so it is rebound.
            return TextUtils.equals(oldPlanItems.get(oldItemPosition).getItemType(), newPlanItems.get(newItemPosition).getItemType()) &&
                    TextUtils.equals(oldPlanItems.get(oldItemPosition).getTitle(), newPlanItems.get(newItemPosition).getTitle()) &&
                    TextUtils.equals(oldPlanItems.get(oldItemPosition).getLengthFormatted(), newPlanItems.get(newItemPosition).getLengthFormatted()) &&
                    TextUtils.equals(oldPlanItems.get(oldItemPosition).getKeyName(), newPlanItems.get(newItemPosition).getKeyName()) &&
                    TextUtils.equals(oldPlanItems.get(oldItemPosition).getDescription(), newPlanItems.get(newItemPosition).getDescription()) &&
                    oldPlanItems.get(oldItemPosition).isPageReorderEnabled() == newPlanItems.get(newItemPosition).isPageReorderEnabled() &&
                    TextUtils.equals(oldPlanItems.get(oldItemPosition).getMusicStandAttachmentId(), newPlanItems.get(newItemPosition).getMusicStandAttachmentId()) &&
                    selectedAttachmentsAreEqual(oldPlanItems.get(oldItemPosition).getSelectedAttachment(), newPlanItems.get(newItemPosition).getSelectedAttachment());
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Uses the same id that getItemId exposes as the stable id.
            return oldPlanItems.get(oldItemPosition).getId() == newPlanItems.get(newItemPosition).getId();
        }

        @Override
        public int getNewListSize() {
            return newPlanItems.size();
        }

        @Override
        public int getOldListSize() {
            return oldPlanItems.size();
        }
    }

    public PlanDetailRecyclerAdapter(
            Context context,
            List<PlanItem> planItems,
            View.OnClickListener itemClickListener,
            View.OnClickListener pdfPageReorderOnClickListener,
            View.OnClickListener popupMenuClickListener,
            View.OnClickListener planItemMusicStandAttachmentOnClickListener,
            PlanDetailItemOrderChangeListener planDetailItemOrderChangeListener,
            PlanDetailItemAddListener planDetailItemAddListener) {
        this.data = planItems;
        this.itemOnClickListener = itemClickListener;
        this.pdfPageReorderOnClickListener = pdfPageReorderOnClickListener;
        this.popupMenuClickListener = popupMenuClickListener;
        this.planItemMusicStandAttachmentOnClickListener = planItemMusicStandAttachmentOnClickListener;
        this.planDetailItemOrderChangeListener = planDetailItemOrderChangeListener;
        this.planDetailItemAddListener = planDetailItemAddListener;
        songTitleTextColor = ViewUtils.getColorFromAttribute(context, R.attr.planDetailSongTitleTextColor);
        itemTitleTextColor = ViewUtils.getColorFromAttribute(context, R.attr.planDetailItemTitleTextColor);
        showDescription = SettingsUtils.isShowItemDescriptionsEnabled(context);
        // Stable ids must be enabled before any observer registers, which is why it happens here.
        // They let RecyclerView keep holders matched to items across the full rebind triggered by
        // setShowDescription.
        setHasStableIds(true);
    }

    /**
     * Only song, item and media rows with a selected attachment are clickable. Headers and unknown
     * types are never enabled, whatever their attachment.
     */
    private boolean isItemEnabled(int position) {
        PlanItem planItem = data.get(position);
        boolean enabled = false;
        if ("song".equals(planItem.getItemType()) ||
                "item".equals(planItem.getItemType()) ||
                "media".equals(planItem.getItemType())
        ) {
            enabled = planItem.getSelectedAttachment() != null;
        }
        return enabled;
    }

    /**
     * The last row always gets a divider; otherwise a row gets one only when the next row has the
     * same view type. For types [1, 1, 0, 1], position 0 shows one, position 1 (just before a
     * header) does not, and position 3 does because it is last.
     */
    private boolean shouldShowBottomDivider(int position) {
        boolean result;
        if (position == getItemCount() - 1) {
            result = true;
        } else {
            result = getItemViewType(position) == getItemViewType(position + 1);
        }
        return result;
    }

    /**
     * Depends only on whether an attachment is selected. The PDF section additionally requires
     * that attachment to be the music-stand one, so a row can have neither the padding nor the
     * section.
     */
    private boolean shouldShowTitlePaddingBottom(int position) {
        PlanItem planItem = data.get(position);
        return planItem.getSelectedAttachment() == null;
    }

    /**
     * Runs synchronously and changes nothing: data is left as it is and no notification is sent.
     * Rows update only once the backing list holds the new items and the returned result is
     * dispatched to this adapter.
     */
    public DiffUtil.DiffResult calculateDiff(List<PlanItem> planItems) {
        PlanItemsDiffCallback diffCallback = new PlanItemsDiffCallback(planItems, this.data);
        return DiffUtil.calculateDiff(diffCallback);
    }

    public long getItemId(int position) {
        return data.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Only the type "header" maps to 0; any other type, including null, maps to 1, and
     * onCreateViewHolder builds an item holder for it.
     */
    public int getItemViewType(int position) {
        int result;
        PlanItem planItem = data.get(position);
        if ("header".equals(planItem.getItemType())) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlanItem planItem = data.get(position);
        int viewType = getItemViewType(position);
        // The casts below rely on these view types matching the holders that onCreateViewHolder
        // creates for them.
        switch (viewType) {
            case 0: {
                PlanDetailHeaderHolder headerHolder = (PlanDetailHeaderHolder) holder;
                headerHolder.headerTitle.setText(planItem.getTitle());
                headerHolder.itemView.setTag(position);
                break;
            }
            case 1: {
                PlanDetailItemHolder displayHolder = (PlanDetailItemHolder) holder;

                // Shared listeners find their row from these tags, which are refreshed with the
                // current position on each click.
                displayHolder.popupMenuButton.setTag(position);
                displayHolder.pdfFile.setTag(position);

                if (!popupMenuButtonEnabled) {
                    displayHolder.popupMenuButton.setVisibility(View.GONE);
                } else {
                    displayHolder.popupMenuButton.setVisibility(View.VISIBLE);
                }

                displayHolder.songTitle.setText(planItem.getTitle());
                if ("song".equals(data.get(position).getItemType())) {
                    displayHolder.songTitle.setTextColor(songTitleTextColor);
                } else {
                    displayHolder.songTitle.setTextColor(itemTitleTextColor);
                }
                displayHolder.songLength.setText(planItem.getLengthFormatted());

                // The key is shown only when it is non-empty; otherwise it collapses, so a
                // recycled row never shows an earlier row's key.
                if (!TextUtils.isEmpty(planItem.getKeyName())) {
                    displayHolder.songKey.setText(planItem.getKeyName());
                    displayHolder.songKey.setVisibility(View.VISIBLE);
                } else {
                    displayHolder.songKey.setVisibility(View.GONE);
                }

                displayHolder.planDetailTitlePaddingBottom.setVisibility(shouldShowTitlePaddingBottom(position) ? View.VISIBLE : View.GONE);

                // A description is shown only when it is non-null and non-empty and descriptions
                // are enabled.
                if (planItem.getDescription() != null && !planItem.getDescription().equals("") && showDescription) {
                    displayHolder.information.setText(planItem.getDescription());
                    displayHolder.informationSection.setVisibility(View.VISIBLE);
                } else {
                    displayHolder.informationSection.setVisibility(View.GONE);
                }
                // The PDF section appears only when the selected attachment is the item's
                // music-stand attachment. For example, a selected id "a" with a music-stand id "b"
                // hides both the section and the reorder button.
                if (planItem.getSelectedAttachment() == null || !TextUtils.equals(planItem.getMusicStandAttachmentId(), planItem.getSelectedAttachment().getId())) {
                    displayHolder.pdfFileSection.setVisibility(View.GONE);
                    displayHolder.reorderButton.setVisibility(View.GONE);
                } else {
                    displayHolder.pdfFileSection.setVisibility(View.VISIBLE);
                    displayHolder.pdfFile.setText(planItem.getSelectedAttachment().getPdfDisplayTitle());

                    // At most one indicator is visible: failed takes precedence over downloading,
                    // and not-downloaded appears only when neither applies and the file is not
                    // downloaded yet. INVISIBLE keeps the indicators' space in the layout.
                    if (planItem.getSelectedAttachment().isDownloadFailed() || planItem.getSelectedAttachment().isDownloading()) {
                        if (planItem.getSelectedAttachment().isDownloadFailed()) {
                            displayHolder.pdfFileDownloadingIndicator.setVisibility(View.INVISIBLE);
                            displayHolder.pdfFileDownloadFailedIndicator.setVisibility(View.VISIBLE);
                        } else {
                            displayHolder.pdfFileDownloadFailedIndicator.setVisibility(View.INVISIBLE);
                            displayHolder.pdfFileDownloadingIndicator.setVisibility(View.VISIBLE);
                        }
                        displayHolder.pdfFileNotDownloadedIndicator.setVisibility(View.INVISIBLE);
                    } else {
                        displayHolder.pdfFileDownloadFailedIndicator.setVisibility(View.INVISIBLE);
                        displayHolder.pdfFileDownloadingIndicator.setVisibility(View.INVISIBLE);
                        if (!planItem.getSelectedAttachment().isDownloaded()) {
                            displayHolder.pdfFileNotDownloadedIndicator.setVisibility(View.VISIBLE);
                        } else {
                            displayHolder.pdfFileNotDownloadedIndicator.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (planItem.isPageReorderEnabled()) {
                        displayHolder.reorderButton.setVisibility(View.VISIBLE);
                        // Tags the button with the current position like the other click targets.
                        displayHolder.reorderButton.setTag(position);
                    } else {
                        displayHolder.reorderButton.setVisibility(View.GONE);
                    }
                }
                // INVISIBLE rather than GONE keeps every row the same height whether or not its
                // divider shows.
                displayHolder.dividerBottom.setVisibility(shouldShowBottomDivider(position) ? View.VISIBLE : View.INVISIBLE);
                displayHolder.planDetailItemContainer.setTag(position);
                // setOnClickListener makes a view clickable, but passing null does not undo that,
                // so setClickable must follow to disable the row. Both are set on every bind
                // because a recycled holder may carry the previous row's state.
                displayHolder.planDetailItemContainer.setOnClickListener(isItemEnabled(position) ? displayHolder.containerClickListener : null);
                displayHolder.planDetailItemContainer.setClickable(isItemEnabled(position));
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            // Any view type other than 0 gets an item holder, so this never returns null.
            case 0:
                View headerView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.plan_detail_header, parent, false);
                viewHolder = new PlanDetailHeaderHolder(headerView);
                break;
            default:
                View otherView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.plan_detail_other, parent, false);
                viewHolder = new PlanDetailItemHolder(otherView, pdfPageReorderOnClickListener, popupMenuClickListener, planItemMusicStandAttachmentOnClickListener);
                break;
        }
        return viewHolder;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        boolean result;
        if (fromPosition >= 0 && fromPosition < data.size()
                && toPosition >= 0 && toPosition < data.size()) {
            Collections.swap(data, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Sends no notification, so only rows bound afterwards reflect the new value.
     */
    public void setPopupMenuButtonEnabled(boolean enabled) {
        this.popupMenuButtonEnabled = enabled;
    }

    public void setShowDescription(boolean showDescription) {
        boolean dataChange = this.showDescription != showDescription;
        this.showDescription = showDescription;
        // Rebinds everything only on an actual change, because every item row's description
        // visibility depends on this flag.
        if (dataChange) {
            notifyDataSetChanged();
        }
    }
}
