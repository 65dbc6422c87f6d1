/*
 * Holds three LiveData sources for the page view for the ViewModel's lifetime, so they outlive
 * configuration changes. Each one is created on the first call to its getter, from the application
 * context and the helper passed in. Later calls return that same instance and ignore their
 * arguments, so an id or helper passed after the first call has no effect.
 */
package com.elrinix.musicstand.pageview;

import android.app.Application;

import com.elrinix.musicstand.pageview.livedata.AssemblePdfFilesLiveData;
import com.elrinix.musicstand.pageview.livedata.PdfAttachmentLiveData;
import com.elrinix.musicstand.pageview.models.PdfFilePageRenderingInformationContainer;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.livedata.PlanItemsWithDetailLiveData;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.List;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

public class PageViewViewModel extends AndroidViewModel {

  private LiveData<PdfFilePageRenderingInformationContainer> pdfAttachmentLiveData;

  private LiveData<PdfFilePageRenderingInformationContainer> assemblePdfFilesLiveData;

  private LiveData<List<PlanItem>> planItemsWithDetailLiveData;

  public PageViewViewModel(Application application) {
    super(application);
  }

  /**
   * Supplies the plan's PDF files assembled into page rendering information; only the first call's
   * planId and helper are used.
   */
  public LiveData<PdfFilePageRenderingInformationContainer> getAssemblePdfFilesLiveData(int planId,
                                                                                   PlanItemsDataHelper planItemsDataHelper) {
    if (assemblePdfFilesLiveData == null) {
      assemblePdfFilesLiveData = new AssemblePdfFilesLiveData(getApplication(), planId, planItemsDataHelper);
    }
    return assemblePdfFilesLiveData;
  }

  /**
   * Supplies the rendering information for a single PDF attachment, cached the same way after the
   * first call.
   */
  public LiveData<PdfFilePageRenderingInformationContainer> getPdfAttachmentLiveData(String attachmentId,
                                                                                AttachmentsDataHelper attachmentsDataHelper) {
    if (pdfAttachmentLiveData == null) {
      pdfAttachmentLiveData = new PdfAttachmentLiveData(getApplication(), attachmentId, attachmentsDataHelper);
    }
    return pdfAttachmentLiveData;
  }

  /**
   * The three flags choose which plan item details are loaded; like the ids, they are fixed by the
   * first call.
   */
  public LiveData<List<PlanItem>> getPlanItemsWithDetaiLiveData(int planId, boolean includeNotes, boolean includeSelectedAttachments,
                                                           boolean includeAttachments, PlanItemsDataHelper helper) {
    if (planItemsWithDetailLiveData == null) {
      planItemsWithDetailLiveData = new PlanItemsWithDetailLiveData(getApplication(), planId,
          includeNotes, includeSelectedAttachments, includeAttachments, helper);
    }
    return planItemsWithDetailLiveData;
  }
}
