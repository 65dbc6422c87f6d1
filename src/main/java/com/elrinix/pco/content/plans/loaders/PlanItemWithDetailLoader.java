/*
 * Loads a single plan item, optionally with its notes and attachments, through PlanItemsDataHelper
 * and reloads it when related provider URIs change. The watched URIs follow from the same include
 * flags handed to getPlanItemWithDetail, so the observer set and the query stay in step. It
 * follows the same pattern as PlanItemsWithDetailLoader but narrows the result to one item by
 * planItemId.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;

public class PlanItemWithDetailLoader extends AsyncTaskLoaderBase<PlanItem> {

    private int planId;
    private int planItemId;

    private boolean includePlanItemNotes;
    private boolean includeAttachments;
    private boolean includeSelectedAttachment;

    private PlanItemsDataHelper planItemsDataHelper;

    public PlanItemWithDetailLoader(Context context, int planId, int planItemId,
                                    boolean includePlanItemNotes, boolean includeAttachments, boolean includeSelectedAttachment,
                                    PlanItemsDataHelper planItemsDataHelper) {
        super(context);

        this.planId = planId;
        this.planItemId = planItemId;

        this.includePlanItemNotes = includePlanItemNotes;

        this.includeAttachments = includeAttachments;
        this.includeSelectedAttachment = includeSelectedAttachment;

        this.planItemsDataHelper = planItemsDataHelper;
    }


    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // Watched with notifyForDescendants true on the whole PlanItemsWithDetail URI rather than
        // a per-item one. A notification for any item beneath it, not only this one, therefore
        // reloads this item.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemsWithDetail.CONTENT_URI, true, contentObserver);

        // Notes are observed only when the query is asked to include them.
        if (includePlanItemNotes) {
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemNotes.CONTENT_URI, true, contentObserver);
        }

        // Both attachment URIs are watched if either flag is set, since either flag makes the
        // query read attachment data.
        if (includeAttachments || includeSelectedAttachment) {
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI, true, contentObserver);
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemAttachments.CONTENT_URI, true, contentObserver);
        }
    }

    @Override
    protected void releaseResources(PlanItem data) {

    }

    @Override
    public PlanItem loadInBackground() {

        // The helper's result is returned as is, so a missing item reaches the caller as whatever
        // the helper returns for it.
        PlanItem planItem = planItemsDataHelper.getPlanItemWithDetail(planId, planItemId, includePlanItemNotes, includeAttachments, includeSelectedAttachment, getContext());

        return planItem;
    }
}
