/*
 * Finds the attachment chosen for display on one plan item. It reads the plan item, takes its
 * music stand attachment id and looks that attachment up. The observer is registered on the whole
 * plan items and attachments collections, so a change to the selection or to any attachment
 * notifies it.
 */
package com.elrinix.musicstand.pageview.pdfoptions.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.plans.PlanItem;

public class PlanItemSelectedAttachmentLoader extends AsyncTaskLoaderBase<Attachment> {

    private PlanItemsDataHelper planItemsDataHelper;

    private AttachmentsDataHelper attachmentsDataHelper;

    private int planItemId;

    public PlanItemSelectedAttachmentLoader(Context context,
                                            int planItemId,
                                            PlanItemsDataHelper planItemsDataHelper,
                                            AttachmentsDataHelper attachmentsDataHelper) {
        super(context);
        this.planItemId = planItemId;
        this.planItemsDataHelper = planItemsDataHelper;
        this.attachmentsDataHelper = attachmentsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // Descendant notifications are on, so edits to any individual plan item row reach this
        // observer, not only changes at the collection URI.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItems.CONTENT_URI, true,
                contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI, true,
                contentObserver);
    }

    @Override
    protected void releaseResources(Attachment data) {
        // not needed
    }

    /**
     * Returns null when the plan item is missing. Otherwise it returns whatever the attachment
     * helper gives for the item's music stand attachment id.
     */
    @Override
    public Attachment loadInBackground() {
        Attachment result = null;
        PlanItem planItem = planItemsDataHelper.getPlanItem(planItemId, getContext());
        if(planItem != null) {
             result = attachmentsDataHelper.getAttachment(planItem.getMusicStandAttachmentId(), getContext());
        }

        return result;
    }
}
