/*
 * Reports whether one plan's PDF files are downloading, as a Boolean read in the background from
 * PlansDataHelper. The observer watches the plan's downloading PDF files URI and its items URI,
 * each with the plan id appended and no descendants. Unlike the progress loader, the plan row
 * itself is not watched.
 */
package com.elrinix.musicstand.pageview.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlansDataHelper;

public class PlanDetailPdfDownloadingStatusLoader extends AsyncTaskLoaderBase<Boolean> {

    private int planId;
    private PlansDataHelper plansDataHelper;

    public PlanDetailPdfDownloadingStatusLoader(Context context, int planId, PlansDataHelper plansDataHelper) {
        super(context);
        this.planId = planId;
        this.plansDataHelper = plansDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI_DOWNLOADING_PDF_FILES.buildUpon().appendEncodedPath(Integer.toString(planId)).build(), false, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItems.CONTENT_URI.buildUpon().appendEncodedPath(Integer.toString(planId)).build(), false, observer);

    }

    @Override
    protected void releaseResources(Boolean key) {
    }

    @Override
    public Boolean loadInBackground() {
        // The helper's value is returned unchanged, including any null it may produce.
        return plansDataHelper.getPlanPdfDownloadingStatus(planId, getContext());
    }
}
