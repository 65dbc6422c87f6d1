/*
 * Processes queued audio playlist requests off the main thread. Callers enqueue an intent, and
 * onHandleWork dispatches on its action string to one handler. The handler reads the extras it
 * needs and then writes through the playlist data helper, calls the attachment API, or asks the
 * API service helper to fetch a plan's attachments again. Every helper is created once in the
 * constructor. Only the bulk save posts a bus event, and it posts it on the main thread.
 */
package com.elrinix.pco.content.media;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.media.events.AudioPlayListItemsSavedEvent;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.utils.JobIdManager;

import java.util.ArrayList;

public class MediasContentProcessorService extends JobIntentService {

    private AudioPlayListItemsDataHelper audioPlayListItemsDataHelper;

    private PlansDataHelper plansDataHelper;

    private ServiceTypesDataHelper serviceTypesDataHelper;

    private AttachmentApi attachmentApi;

    private ApiServiceHelper apiServiceHelper;

    public MediasContentProcessorService() {
        this.audioPlayListItemsDataHelper = MediasDataHelperFactory.getInstance().createAudioPlayListItemsDataHelper();
        this.plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();
        this.serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper();
        this.attachmentApi = ApiFactory.getInstance().createAttachmentApi();
        this.apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();
    }

    public static void enqueueWork(Context context, Intent intent) {
        // All work for this service shares this job id, so JobIntentService handles the requests
        // one at a time.
        enqueueWork(context, MediasContentProcessorService.class,
                JobIdManager.getJobId(3, 1),
                intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A null or unmatched action falls through every branch, and the work item is dropped
        // without error.
        if ("SAVE_AUDIO_PLAY_LIST_ITEMS".equals(intent.getAction())) {
            saveAudioPlayListItems(intent);
        } else if ("SAVE_AUDIO_PLAY_LIST_ITEM".equals(intent.getAction())) {
            saveAudioPlayListItem(intent);
        } else if ("CLEAR_AUDIO_PLAY_LIST_ITEMS".equals(intent.getAction())) {
            clearAudioPlayListItems(intent);
        } else if ("SET_PLAY_LIST_ITEM_LOOP_START".equals(intent.getAction())) {
            setPlayListItemLoopStart(intent);
        } else if ("SET_PLAY_LIST_ITEM_LOOP_END".equals(intent.getAction())) {
            setPlayListItemLoopEnd(intent);
        } else if ("SET_PLAY_LIST_ITEM_LOOP_POINTS".equals(intent.getAction())) {
            setPlayListItemLoopPoints(intent);
        } else if ("SET_PLAY_LIST_ITEM_SKIP".equals(intent.getAction())) {
            setPlayListItemSkip(intent);
        } else if ("REFRESH_PLAYLIST".equals(intent.getAction())) {
            refreshPlayList(intent);
        }
    }

    private void saveAudioPlayListItem(Intent intent) {
        AudioPlayListItem audioPlayListItem =
                intent.getParcelableExtra("audio_play_list_item");
        audioPlayListItemsDataHelper.saveAudioPlayListItem(audioPlayListItem, this);
    }

    private void saveAudioPlayListItems(Intent intent) {
        ArrayList<AudioPlayListItem> audioPlayListItems =
                intent.getParcelableArrayListExtra("audio_play_list_items");
        int playListId =
                intent.getIntExtra("audio_play_list_item_playlist_id", -1);
        int playListFilterId =
                intent.getIntExtra("audio_play_list_item_playlist_filter_id", -1);
        // Without a playlist id nothing is saved and no event is posted; the filter id is passed
        // on even when it is still the -1 default.
        if (playListId != -1) {
            audioPlayListItemsDataHelper.saveAudioPlayListItems(audioPlayListItems, playListId, playListFilterId, this);
            // Posted only after saveAudioPlayListItems has returned, so listeners are notified
            // after the write call completes.
            postEvent(new AudioPlayListItemsSavedEvent());
        }
    }

    private void clearAudioPlayListItems(Intent intent) {
        int playListId =
                intent.getIntExtra("audio_play_list_item_playlist_id", -1);
        // The id is passed on exactly as read, including the -1 default when the extra is absent.
        audioPlayListItemsDataHelper.clearAudioPlayListItems(playListId, this);
    }

    private void setPlayListItemLoopStart(Intent intent) {
        int itemId =
                intent.getIntExtra("audio_play_list_item_id", -1);
        int loopStart =
                intent.getIntExtra("audio_play_list_item_loop_start", -1);
        // Only the item id is checked; a missing loop start reaches the helper as -1.
        if (itemId != -1) {
            audioPlayListItemsDataHelper.setLoopStart(itemId, loopStart, this);
        }
    }

    private void setPlayListItemLoopEnd(Intent intent) {
        int itemId =
                intent.getIntExtra("audio_play_list_item_id", -1);
        int loopEnd =
                intent.getIntExtra("audio_play_list_item_loop_end", -1);
        if (itemId != -1) {
            audioPlayListItemsDataHelper.setLoopEnd(itemId, loopEnd, this);
        }
    }

    private void setPlayListItemLoopPoints(Intent intent) {
        int itemId =
                intent.getIntExtra("audio_play_list_item_id", -1);
        int loopStart =
                intent.getIntExtra("audio_play_list_item_loop_start", -1);
        int loopEnd =
                intent.getIntExtra("audio_play_list_item_loop_end", -1);
        // Both loop points default to -1 when absent and are passed through unchanged; only a
        // missing item id stops the update.
        if (itemId != -1) {
            audioPlayListItemsDataHelper.setLoopPoints(itemId, loopStart, loopEnd, this);
        }
    }

    private void setPlayListItemSkip(Intent intent) {
        int itemId =
                intent.getIntExtra("audio_play_list_item_id", -1);
        boolean skip =
                intent.getBooleanExtra("audio_play_list_item_skip", false);
        if (itemId != -1) {
            // The item is looked up to reach its attachment, because the skip flag is stored by
            // attachment id and the attachment itself is passed to the API.
            AudioPlayListItem implicated = audioPlayListItemsDataHelper.getAudioPlayListItem(itemId, this);
            if (implicated != null) {
                audioPlayListItemsDataHelper.setSkip(implicated.getAttachment().getId(), skip, this);
                attachmentApi.setAttachmentSkipped(this, implicated.getAttachment(), skip);
            }
        }
    }

    private void refreshPlayList(Intent intent) {
        int playListId =
                intent.getIntExtra("audio_play_list_id", -1);
        // The playlist id doubles as a plan id; the plan yields its service type, whose id and
        // organization id getPlanAttachmentInfo needs.
        if (playListId != -1 && playListId >= 0) {
            Plan plan = plansDataHelper.getPlan(playListId, this);
            // A missing plan or service type ends the refresh quietly, with no request made.
            if (plan != null) {
                ServiceType serviceType = serviceTypesDataHelper.getServiceType(plan.getServiceTypeId(), this);
                if (serviceType != null) {
                    apiServiceHelper.getPlanAttachmentInfo(this, playListId, serviceType.getId(), serviceType.getOrganizationId(), true);
                }
            }
        }
    }

    /**
     * The bus post is wrapped in a main-looper Handler so that subscribers run on the main thread
     * rather than on the JobIntentService worker thread.
     */
    private void postEvent(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }
}
