/*
 * Builds, on the background contentExecutor, the page rendering data for the PDFs attached to one
 * plan's items, and publishes it through setResult. loadData fetches the plan items with detail
 * and lets PDFUtils fill three page maps and return rendering holders. It then packs all four into
 * one container. registerContentObserver points the base class's shared contentObserver at PDF
 * attachment pages, this plan's item detail, attachments and plan item attachments, so changes
 * there notify it. unregisterContentObserver detaches it from all four URIs.
 */
package com.elrinix.musicstand.pageview.livedata;

import android.content.Context;
import android.util.Log;

import com.elrinix.musicstand.pageview.models.PdfFilePageRenderingInformationContainer;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.persistence.pdfattachmentpages.PdfAttachmentPagesDataHelper;
import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.HashMap;
import java.util.List;

public class AssemblePdfFilesLiveData extends BaseContentLiveData<PdfFilePageRenderingInformationContainer> {

    private static final String TAG = AssemblePdfFilesLiveData.class.getSimpleName();

    /**
     * The plan whose items are assembled; it is also the path segment of the plan item detail URI
     * watched below.
     */
    private int planId;
    private PlanItemsDataHelper planItemsDataHelper;

    public AssemblePdfFilesLiveData(Context context, int planId, PlanItemsDataHelper planItemsDataHelper) {
        super(context);
        this.planId = planId;
        this.planItemsDataHelper = planItemsDataHelper;
    }

    @Override
    protected void loadData() {
        contentExecutor.execute(new Runnable() {
            @Override
            public void run() {

                List<PlanItem> planItems = planItemsDataHelper.getPlanItemsWithDetail(planId, false, false, true, context);
                PdfFilePageRenderingInformationContainer result = null;
                // A null or empty item list skips assembly entirely, and a null result is
                // published, so observers must handle null.
                if (planItems != null && planItems.size() > 0) {
                    // The three maps start empty and go to assemblePdfBitmaps as output
                    // parameters; PDFUtils decides their Integer keys and values.
                    HashMap<Integer, Integer> itemPageMap = new HashMap<Integer, Integer>();
                    HashMap<Integer, Integer> pageItemMap = new HashMap<Integer, Integer>();
                    HashMap<Integer, Integer> pagePdfPageMap = new HashMap<Integer, Integer>();
                    try {
                        List<PDFUtils.PdfRenderingInformationHolder> pdfRenderingInformations = PDFUtils.getInstance().assemblePdfBitmaps(planItems, context, itemPageMap, pageItemMap, pagePdfPageMap);
                        // The container is created only after assembly returns, so an exception
                        // leaves result null rather than half-filled.
                        result = new PdfFilePageRenderingInformationContainer();
                        result.setItemPageMap(itemPageMap);
                        result.setPageItemMap(pageItemMap);
                        result.setPagePdfPageMap(pagePdfPageMap);
                        result.setRenderingInformationHolders(pdfRenderingInformations);
                    } catch (Exception e) {
                        Log.e(TAG, "Error executing PDF assembly request", e);
                    }
                }
                // Reached whether assembly succeeded, threw or was skipped, so the last two cases
                // publish null.
                AssemblePdfFilesLiveData.this.setResult(result);
            }
        });
    }

    @Override
    protected void registerContentObserver() {
        // Registered with notifyForDescendants true, so a change under any attachment's pages URI
        // notifies the observer.
        context.getContentResolver().registerContentObserver(PdfAttachmentPagesDataHelper.CONTENT_URI, true, contentObserver);
        // Only this plan's item detail URI is watched, without descendants. For example, plan 42
        // yields the base URI with /42 appended.
        context.getContentResolver().registerContentObserver(PCOContentProvider.PlanItemsWithDetail.CONTENT_URI.buildUpon().appendEncodedPath(Integer.toString(planId)).build(), false, contentObserver);
        context.getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI, true, contentObserver);
        context.getContentResolver().registerContentObserver(PCOContentProvider.PlanItemAttachments.CONTENT_URI, true, contentObserver);

    }

    @Override
    protected void unregisterContentObserver() {
        // One call is enough because the same observer was registered on all four URIs.
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }
}
