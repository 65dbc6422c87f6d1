/*
 * Defines reads, writes and loaders for plan items. Single and list reads come in plain and
 * detailed forms, and in the detailed forms three flags choose whether notes, times and medias are
 * requested. Most writes take a caller-held ContentProviderOperation list, while the music stand
 * update and the delete take only a Context. The two loader factories return androidx Loader
 * objects matching the detailed single and list reads.
 */
package com.elrinix.pco.content.plans;

import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.ArrayList;
import java.util.List;

public interface PlanItemsDataHelper {

    PlanItem getPlanItem(
            int planItemId,
            Context context
    );

    /**
     * Needs both the planItemId and its planId, and the three booleans pick which child
     * collections are requested.
     */
    PlanItem getPlanItemWithDetail(
            int planItemId,
            int planId,
            boolean includeNotes,
            boolean includeTimes,
            boolean includeMedias,
            Context context
    );

    List<PlanItem> getPlanItemsWithDetail(
            int planId,
            boolean includeNotes,
            boolean includeTimes,
            boolean includeMedias,
            Context context
    );

    List<PlanItem> getPlanItems(int planId, Context context);

    int getPlanItemCountForPlanItemId(int planId, Context context);

    void savePlanItem(
            PlanItem planItem,
            int planId,
            ArrayList<ContentProviderOperation> operations,
            Context context
    );

    /**
     * The bulk save also receives the service types and plans helpers as arguments, plus a fourth
     * flag for songs, so the caller supplies those collaborators rather than the implementation
     * looking them up.
     */
    void savePlanItems(List<PlanItem> planItems,
            int planId,
            int serviceTypeId,
            int categoryId,
            ArrayList<ContentProviderOperation> operations,
            ServiceTypesDataHelper serviceTypesDataHelper,
            PlansDataHelper plansDataHelper,
            boolean includeNotes,
            boolean includeTimes,
            boolean includeMedias,
            boolean includeSongs,
            Context context
    );

    void savePlanItemsSongInfo(List<PlanItem> planItems,
                               int planId,
                               ArrayList<ContentProviderOperation> operations,
                               Context context
    );


    void updateMusicStandAttachmentId(int planId,
            int planItemId,
            String musicStandAttachmentId,
            Context context
    );

    void deletePlanItem(int planItemSongId, int planId, Context context);

    /**
     * Unlike getPlanItemWithDetail, the single-item loader is keyed by organizationId and planId
     * and has no planItemId parameter.
     */
    Loader<PlanItem> createPlanItemWithDetailDataLoader(final int organizationId,
                                                            final int planId,
                                                            boolean includeNotes,
                                                            boolean includeTimes,
                                                            boolean includeMedias,
                                                            Context context
    );

    Loader<List<PlanItem>> createPlanItemsWithDetailDataLoader(final int planId,
                                                                   boolean includeNotes,
                                                                   boolean includeTimes,
                                                                   boolean includeMedias,
                                                                   final Context context
    );
}
