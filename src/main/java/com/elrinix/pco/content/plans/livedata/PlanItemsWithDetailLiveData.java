/*
 * Supplies a plan's items, with optional notes and attachments, as LiveData that reloads when
 * related content provider rows change. The constructor fixes the plan id, three include flags and
 * the data helper. loadData hands the helper query to contentExecutor and publishes the list
 * through setResult. registerContentObserver picks which URIs to watch from the same flags the
 * query uses, so changes to data the query never reads do not cause a reload.
 * unregisterContentObserver detaches the one shared observer from every URI.
 */
package com.elrinix.pco.content.plans.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.List;

public class PlanItemsWithDetailLiveData extends BaseContentLiveData<List<PlanItem>> {

    private int planId;

    private boolean includePlanItemNotes;
    private boolean includeAttachments;
    private boolean includeSelectedAttachments;

    private PlanItemsDataHelper planItemsDataHelper;

    public PlanItemsWithDetailLiveData(Context context, int planId,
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
    protected void loadData() {
        // The helper query is wrapped in a Runnable and run by contentExecutor rather than inline
        // in loadData, and setResult receives the helper's return value unchanged.
        contentExecutor.execute(new Runnable() {
            public void run() {
                List<PlanItem> planItems = planItemsDataHelper.getPlanItemsWithDetail(planId, includePlanItemNotes, includeAttachments, includeSelectedAttachments, context);
                setResult(planItems);
            }
        });

    }

    @Override
    protected void registerContentObserver() {
        context.getContentResolver().registerContentObserver(PCOContentProvider.PlanItemsWithDetail.CONTENT_URI, true, contentObserver);

        if (includePlanItemNotes) {
            context.getContentResolver().registerContentObserver(PCOContentProvider.PlanItemNotes.CONTENT_URI, true, contentObserver);
        }

        // Either attachment flag makes the query read attachment data, so both the Attachments and
        // PlanItemAttachments URIs are watched; with both flags false, neither is.
        if (includeAttachments || includeSelectedAttachments) {
            context.getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI, true, contentObserver);
            context.getContentResolver().registerContentObserver(PCOContentProvider.PlanItemAttachments.CONTENT_URI, true, contentObserver);
        }
    }

    @Override
    protected void unregisterContentObserver() {
        // One call is enough because the same contentObserver instance was registered for every
        // URI above, and ContentResolver removes it from all of them.
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }
}
