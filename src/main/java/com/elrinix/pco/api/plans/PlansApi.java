/*
 * Declares the plan operations used elsewhere in the app. They cover listing plans for a service
 * type, reading and editing a plan's items, item times and notes, and looking up positions, people
 * and attachments. Most methods take an Android Context plus numeric service-type and plan ids,
 * and return model objects or an ApiResponseWrapper.
 */
package com.elrinix.pco.api.plans;

import android.content.Context;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemRemoveResponse;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.songs.Key;

import java.util.ArrayList;
import java.util.List;

public interface PlansApi {

    List<Plan> getPlanList(Context context, int serviceTypeId, boolean excludeUpcomingPlan);

    List<Plan> getPastPlan(Context context, int serviceTypeId);

    List<PlanItem> getPlanItems(Context context, int serviceTypeId, int planId, boolean includeAttachments);

    List<PlanNote> getPlanNotes(Context context, int serviceTypeId, int planId);

    PlanItem getPlanItem(Context context, int serviceTypeId, int planId, int planItemId);

    PlanItemTime getPlanItemTime(Context context, int serviceTypeId, int planId, int itemId, int itemTimeId);

    PlanItemRemoveResponse removePlanItem(Context context, int serviceTypeId, int planId, int itemId);

    /**
     * Alongside the item, the caller passes a list of item-time ids, so one call carries both the
     * item and those time ids.
     */
    PlanItem addPlanItem(Context context, int serviceTypeId, int planId, PlanItem planItem, ArrayList<Integer> planItemTimeIdsToDelete);

    /**
     * newSortOrder is a list of integer ids in the wanted order; the result is a wrapper rather
     * than a model.
     */
    ApiResponseWrapper updatePlanItemOrder(Context context, int serviceTypeId, int planId, ArrayList<Integer> newSortOrder);

    Plan getPlan(Context context, int serviceTypeId, int planId);

    PlanTime getPlanTime(Context context, int serviceTypeId, int planId, int planTimeId);

    Key getPlanItemKey(Context context, int serviceTypeId, int planId, int itemId);

    PlanPosition getNeededPosition(Context context, int serviceTypeId, int planId, int neededPositionId);

    PlanPerson getPlanPerson(Context context, int serviceTypeId, int planId, int teamMemberId);

    /**
     * Attachment ids are strings, unlike the other ids here, which matches the %s slot in
     * PlansApiConstants.API_REQUEST_PLAN_ATTACHMENT.
     */
    Attachment getPlanAttachment(Context context, int serviceTypeId, int planId, String attachmentId);

    /**
     * Takes a full link instead of service-type and plan ids, so the same call can fetch any page
     * a link points to.
     */
    Attachments getAllPlanAttachments(Context context, String planAttachments_all_links_next);

    ApiResponseWrapper updatePlanItemSelectedAttachment(Context context, int serviceTypeId, int planId, int planItemId, String attachmentId);

    List<PlanItem> getPlanItemsWithSelectedAttachments(Context context, int serviceTypeId, int planId);

    /**
     * The organization and attachment APIs arrive as parameters, together with already fetched
     * items and a count of selected attachments.
     */
    Plan getPlanWithAttachmentInfo(Context context, List<PlanItem> planItemsWithSelectedAttachments, int serviceTypeId, int planId, int totalSelectedAttachments, OrganizationApi organizationApi, AttachmentApi attachmentApi);
}
