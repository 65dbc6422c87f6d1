/*
 * Declares the plan-level data operations. Plans can be read by id, by service type or for a
 * person's schedule. They can be saved at several levels, from a whole list down to the header,
 * data counts or attachment info. A per-service-type PDF download flag and percentage are tracked,
 * plan items can be reordered, and androidx Loaders can be created for one plan or for a person's
 * schedule.
 */
package com.elrinix.pco.content.plans;

import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.plans.Plan;

import java.util.ArrayList;
import java.util.List;

public interface PlansDataHelper {

    Plan getPlan(int planId, Context context);

    List<Plan> getPersonSchedulePlans(
            int personId,
            boolean includeCurrentPlan,
            boolean includePreviousPlanPeople,
            boolean includeNextPlanPeople,
            Plan plan,
            Context context
    );

    void savePlan(Plan plan, int categoryId, Context context);

    void savePlans(List<Plan> plans, int serviceTypeId, Context context);

    /**
     * savePlanSkeleton is the only save here that takes a caller-held ContentProviderOperation
     * list; the others take just a Context.
     */
    void savePlanSkeleton(
            int serviceTypeId,
            int categoryId,
            ArrayList<ContentProviderOperation> operations,
            Context context
    );

    void savePersonSchedulePlans(List<Plan> plans, int personId, Context context);

    void savePlanHeader(Plan plan, Context context);

    void savePlanDataCounts(Plan plan, Context context);

    void savePlanAttachmentInfo(Plan plan, int serviceTypeId, Context context);

    int getPlanCount(int serviceTypeId, Context context);

    List<Plan> getServiceTypePlans(int serviceTypeId, Context context);

    /**
     * The downloading status and progress are each a getter and updater pair keyed by
     * serviceTypeId, with progress held as an int percentage.
     */
    boolean getPlanPdfDownloadingStatus(int serviceTypeId, Context context);

    void updatePlanPdfDownloadingStatus(int serviceTypeId, boolean downloading, Context context);

    int getPlanPdfDownloadingProgress(int serviceTypeId, Context context);

    void updatePlanPdfDownloadingProgress(int serviceTypeId, int percentage, Context context);

    /**
     * Takes two ArrayList<Integer> arguments, item ids and positions, plus a service type id and
     * an application Context.
     */
    void updatePlanItemOrder(
            int serviceTypeId,
            ArrayList<Integer> songItemIdsToReorder,
            ArrayList<Integer> planPositions,
            Context applicationContext
    );

    Loader<Plan> createPlanDataLoader(int planId, Context context);

    /**
     * The flag order here is previous, current, next, while getPersonSchedulePlans takes current
     * first and then previous and next plan people, so match arguments by name, not by position.
     */
    Loader<List<Plan>> createPersonSchedulePlansDataLoader(int personId,
                                                               boolean includePreviousPlan,
                                                               boolean includeCurrentPlan,
                                                               boolean includeNextPlan,
                                                               Context context
    );

}
