/*
 * Loads every item of one plan, optionally with notes and attachments, through PlanItemsDataHelper
 * and reloads the list when related provider URIs change. It runs the same query and chooses the
 * same observed URIs as PlanItemsWithDetailLiveData, but delivers through the loader framework
 * instead of LiveData. The plan id and flags are fixed at construction, so changing what is
 * included needs a new loader.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.List;

public class PlanItemsWithDetailLoader extends AsyncTaskLoaderBase<List<PlanItem>> {

    private int planId;

    private boolean includePlanItemNotes;
    private boolean includeAttachments;
    private boolean includeSelectedAttachments;

    private PlanItemsDataHelper planItemsDataHelper;

    public PlanItemsWithDetailLoader(Context context, int planId,
                                     boolean includePlanItemNotes, boolean includeAttachments, boolean includeSelectedAttachments,
                                     PlanItemsDataHelper planItemsDataHelper) {
        super(context);

        this.planId = planId;

        this.includePlanItemNotes = includePlanItemNotes;

        this.includeAttachments = includeAttachments;
        this.includeSelectedAttachments = includeSelectedAttachments;

        this.planItemsDataHelper = planItemsDataHelper;
    }


    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // Registered with notifyForDescendants true, so a change on any URI under
        // PlanItemsWithDetail, for any plan, reaches this loader.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemsWithDetail.CONTENT_URI, true, contentObserver);

        // Notes are watched only when requested, matching the includePlanItemNotes flag passed to
        // the query.
        if (includePlanItemNotes) {
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemNotes.CONTENT_URI, true, contentObserver);
        }

        // Either attachment flag makes the query read attachment rows, so both attachment URIs are
        // then observed.
        if (includeAttachments || includeSelectedAttachments) {
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI, true, contentObserver);
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemAttachments.CONTENT_URI, true, contentObserver);
        }
    }

    @Override
    protected void releaseResources(List<PlanItem> data) {

    }

    @Override
    public List<PlanItem> loadInBackground() {

        // The helper's result is returned unchanged, so a null from the helper reaches the caller
        // as null.
        List<PlanItem> planItems = planItemsDataHelper.getPlanItemsWithDetail(planId, includePlanItemNotes, includeAttachments, includeSelectedAttachments, getContext());

        return planItems;
    }
}
