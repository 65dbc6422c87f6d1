/*
 * Declares the audio playlist storage operations for a plan. Building the item list needs the
 * plan, service type, plan item and arrangement helpers, which the caller passes in rather than
 * the implementation holding them. The title read and the item list read each have a Loader
 * counterpart that takes the same arguments. Loop points are set by plan id and skip is set by
 * attachment key, each through its own call.
 */
package com.elrinix.pco.content.media;

import androidx.loader.content.Loader;

import android.content.Context;

import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.media.AudioPlayListItem;

import java.util.List;

public interface AudioPlayListItemsDataHelper {
    String getAudioPlayListTitle(int planId, PlansDataHelper plansDataHelper,
                                 Context context);

    Loader<String> createAudioPlayListTitleDataLoader(int planId, PlansDataHelper plansDataHelper, Context context);

    List<AudioPlayListItem> getAudioPlayListItems(int organizationId, int planId,
                                            PlansDataHelper plansDataHelper,
                                            ServiceTypesDataHelper serviceTypesDataHelper,
                                            PlanItemsDataHelper planItemsDataHelper,
                                            ArrangementsDataHelper arrangementsDataHelper,
                                            Context context);

    Loader<List<AudioPlayListItem>> createAudioPlayListItemsDataLoader(int organizationId, int planId,
                                          PlansDataHelper plansDataHelper,
                                          ServiceTypesDataHelper serviceTypesDataHelper,
                                          PlanItemsDataHelper planItemsDataHelper,
                                          ArrangementsDataHelper arrangementsDataHelper,
                                          Context context);

    /**
     * Looks an item up by its position number alone, with no plan id argument.
     */
    AudioPlayListItem getAudioPlayListItem(int audioPlayListPositionNumber, Context context);

    void saveAudioPlayListItems(List<AudioPlayListItem> audioPlayListItems, int organizationId, int planId, Context context);

    void saveAudioPlayListItem(AudioPlayListItem audioPlayListItem, Context context);

    /**
     * Sets both loop bounds at once, while setLoopStart and setLoopEnd below each change one bound
     * for the same plan.
     */
    int setLoopPoints(int planId, int loopStartSec, int loopEndSec, Context context);

    int setSkip(String attachmentKey, boolean skip, Context context);

    int clearAudioPlayListItems(int planId, Context context);

    int setLoopStart(int planId, int loopStartSec, Context context);

    int setLoopEnd(int planId, int loopEndSec, Context context);
}
