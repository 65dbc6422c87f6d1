/*
 * Reports one plan's PDF download progress as an Integer, read in the background from
 * PlansDataHelper. The observer watches the plan's PDF progress URI, the plan row and the plan's
 * items, so changes to any of the three notify the base loader. releaseResources is empty because
 * the Integer holds nothing to free.
 */
package com.elrinix.musicstand.pageview.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlansDataHelper;

public class PlanDetailPdfDownloadingProgressLoader extends AsyncTaskLoaderBase<Integer> {

    private int planId;
    private PlansDataHelper plansDataHelper;

    public PlanDetailPdfDownloadingProgressLoader(Context context, int planId, PlansDataHelper plansDataHelper) {
        super(context);
        this.planId = planId;
        this.plansDataHelper = plansDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // Each URI appends the plan id as a decimal path segment (plan 7 gives the base URI plus
        // /7) and watches no descendants.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI_PDF_FILE_PROGRESS.buildUpon().appendEncodedPath(Integer.toString(planId)).build(), false, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI.buildUpon().appendEncodedPath(Integer.toString(planId)).build(), false, observer);
        // Changes under this plan's items URI also notify the loader, not just progress updates.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItems.CONTENT_URI.buildUpon().appendEncodedPath(Integer.toString(planId)).build(), false, observer);

    }

    @Override
    protected void releaseResources(Integer key) {
    }

    @Override
    public Integer loadInBackground() {
        // The helper's value is returned unchanged; its range is decided there.
        return plansDataHelper.getPlanPdfDownloadingProgress(planId, getContext());
    }
}
