/*
 * Loads the PDF attachments a user may view for one plan item in one plan, off the main thread.
 * loadInBackground reads the plan, its service type and the plan item, then gathers the item's own
 * attachments and those linked to it. addViewablePdfAttachment keeps only the viewable PDFs, and
 * any saved transpose key override is copied onto transposable ones. registerContentObserver
 * subscribes the base loader's observer to every table this query reads, including the overrides
 * table.
 */
package com.elrinix.musicstand.pageview.pdfoptions.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverride;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverridesDataHelper;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.ArrayList;
import java.util.List;

public class PdfSelectionAttachmentsLoader extends AsyncTaskLoaderBase<List<Attachment>> {

    /**
     * The plan and plan item ids are fixed at construction and also choose the exact row URIs
     * watched in registerContentObserver.
     */
    private int planId;

    private int planItemId;

    /**
     * The data helpers are passed in, and every query hands them the loader's context.
     */
    private ServiceTypesDataHelper serviceTypesDataHelper;

    private PlansDataHelper plansDataHelper;

    private PlanItemsDataHelper planItemsDataHelper;

    private AttachmentsDataHelper attachmentsDataHelper;

    private TransposableAttachmentKeyOverridesDataHelper transposableAttachmentKeyOverridesDataHelper;

    public PdfSelectionAttachmentsLoader(
            Context context,
            int planId,
            int planItemId,
            ServiceTypesDataHelper serviceTypesDataHelper,
            PlansDataHelper plansDataHelper,
            PlanItemsDataHelper planItemsDataHelper,
            AttachmentsDataHelper attachmentsDataHelper,
            TransposableAttachmentKeyOverridesDataHelper transposableAttachmentKeyOverridesDataHelper) {
        super(context);
        this.planId = planId;
        this.planItemId = planItemId;
        this.serviceTypesDataHelper = serviceTypesDataHelper;
        this.plansDataHelper = plansDataHelper;
        this.planItemsDataHelper = planItemsDataHelper;
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.transposableAttachmentKeyOverridesDataHelper = transposableAttachmentKeyOverridesDataHelper;
    }

    /**
     * Appends the attachment only when it is a PDF and the user may see it. Either its type is
     * allowed under the service type's settings and the plan's type ids, or the plan's permissions
     * string grants it. Anything else is dropped without notice.
     */
    private void addViewablePdfAttachment(
            List<Attachment> attachmentList,
            Attachment attachment,
            boolean attachmentTypesEnabledForServiceType,
            String commaSeparatedTypeIds,
            String permissions) {
        if (attachment.isPdf()
                && (attachment.isViewableForUserTypes(attachmentTypesEnabledForServiceType, commaSeparatedTypeIds)
                    || attachment.isViewableForUserPlanPermissions(permissions)))
        {
            attachmentList.add(attachment);
        }
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // Collection URIs are watched with descendants, so a change to any service type,
        // downloaded attachment, plan item attachment link or key override notifies the observer.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.ServiceTypes.CONTENT_URI, true, contentObserver);
        Uri updatePlanUri = PCOContentProvider.Plans.CONTENT_URI;
        // The plan is watched only at its own row URI, and descendants are off. For example,
        // planId 42 appends "42" to the plans URI, so changes to other plans do not notify.
        updatePlanUri = updatePlanUri.buildUpon().appendEncodedPath(Integer.toString(planId)).build();
        getContext().getContentResolver().registerContentObserver(updatePlanUri, false, contentObserver);
        Uri updatePlanItemUri = PCOContentProvider.PlanItems.CONTENT_URI;
        // The single plan item row is watched the same way, without descendants.
        updatePlanItemUri = updatePlanItemUri.buildUpon().appendEncodedPath(Integer.toString(planItemId)).build();
        getContext().getContentResolver().registerContentObserver(updatePlanItemUri, false, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADED, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemAttachments.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(TransposableAttachmentKeyOverridesDataHelper.CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void releaseResources(List<Attachment> data) {

    }

    @Override
    public List<Attachment> loadInBackground() {
        List<Attachment> pdfAttachments = new ArrayList<>();
        // The result list starts empty and is returned as-is when the plan, its service type or
        // the plan item cannot be found, so callers get an empty list rather than null.
        Plan plan = plansDataHelper.getPlan(planId, getContext());
        if (plan != null) {
            ServiceType serviceType = serviceTypesDataHelper.getServiceType(plan.getServiceTypeId(), getContext());
            PlanItem planItem = planItemsDataHelper.getPlanItem(planItemId, getContext());
            if (serviceType != null && planItem != null) {
                // Attachments owned by the plan item are fetched with the "Item" type string and
                // filtered first, so they come before linked attachments in the returned order.
                List<Attachment> songAttachments = attachmentsDataHelper.getAttachments(planItem.getId(),
                        "Item", getContext());
                if (songAttachments != null && songAttachments.size() > 0) {
                    for (Attachment attachment : songAttachments) {
                        addViewablePdfAttachment(
                                pdfAttachments,
                                attachment,
                                serviceType.isAttachmentTypesEnabled(),
                                plan.getCommaSeparatedAttachmentTypeIds(),
                                plan.getPermissions());
                    }
                }
                // Linked attachments are filtered with the same service type and plan values and
                // appended afterwards. Each list is filtered on its own, without checking the
                // other.
                List<Attachment> linkedAttachments = attachmentsDataHelper.getPlanItemLinkedAttachments(planItemId, getContext());
                if (linkedAttachments != null && linkedAttachments.size() > 0) {
                    for (Attachment attachment : linkedAttachments) {
                        addViewablePdfAttachment(
                                pdfAttachments,
                                attachment,
                                serviceType.isAttachmentTypesEnabled(),
                                plan.getCommaSeparatedAttachmentTypeIds(),
                                plan.getPermissions());
                    }
                }
                if(pdfAttachments.size() > 0) {
                    for(Attachment pdfAttachment : pdfAttachments) {
                        // Only transposable PDFs are checked for a stored key override. When one
                        // exists, its value is written onto the attachment object already in the
                        // result list.
                        if(pdfAttachment.isTransposable()) {
                            TransposableAttachmentKeyOverride transposableAttachmentKeyOverride = transposableAttachmentKeyOverridesDataHelper.getTransposableAttachmentKeyOverride(pdfAttachment.getId(), getContext());
                            if(transposableAttachmentKeyOverride != null) {
                                pdfAttachment.setTransposeOverrideValue(transposableAttachmentKeyOverride.getOverrideValue());
                            }
                        }
                    }
                }
            }
        }
        return pdfAttachments;
    }
}
