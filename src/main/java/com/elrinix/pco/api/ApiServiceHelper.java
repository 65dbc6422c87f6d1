/*
 * Declares the calls an implementation must provide for sign-in state, audio caching, fetching
 * organization, person, song, arrangement, plan and key data, and sending changes back. Every
 * method takes an Android Context first and returns void, so any result has to reach callers
 * through side effects such as stored data rather than a return value. Paged fetches take a
 * startingIndex together with getAll or followNextLink flags.
 */
package com.elrinix.pco.api;

import android.content.Context;

import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.models.Attachment;

import java.util.ArrayList;

public interface ApiServiceHelper {

    void clearSavedLogins(Context context);

    void initializeApp(Context context);

    void clearAudioCache(Context context);

    void cacheAudioAttachment(Context context, Attachment attachment);

    void removeAudioAttachmentsFromCache(Context context, ArrayList<CacheEntry> cacheEntries);

    void getOrganization(Context context, boolean getAll, boolean forceRefresh);

    void getLinkedAccounts(Context context, int personId, boolean includeOrganization);

    /**
     * Four booleans follow the ids and are passed by position, so swapping two of them still
     * compiles while silently changing the request.
     */
    void getPerson(Context context, int personId, int organizationId, boolean includePages, boolean listPageMode, boolean followNextLink, boolean disableReadFromPreLoadedStore);

    void getSongs(Context context, int startingIndex, boolean getAll, boolean forceRefresh);

    /**
     * Five booleans in a row come after songId and startingIndex; callers must keep them in
     * exactly this order.
     */
    void getSong(Context context, int songId, int startingIndex, boolean getAll, boolean forceRefresh, boolean includeArrangementsSlim, boolean followNextLink, boolean disableReadFromPreLoadedStore);

    void getArrangement(Context context, int songId, int arrangementId, boolean disableReadFromPreLoadedStore, boolean disablePreLoadedString, boolean followNextLink);

    void getPlans(Context context, int startingIndex, boolean filterPlans);

    void getPlan(Context context, int planId, int organizationId, int startingIndex, boolean getAll);

    /**
     * Fetches the plan's items with their attachment info and saves them; only when
     * mustDownload is set.
     */
    void getPlanAttachmentInfo(Context context, int planId, int serviceTypeId, int organizationId, boolean mustDownload);

    void getKeys(Context context, int startingIndex, int fileSize, boolean getAll);

    void updatePlanItemOrder(Context context, int organizationId, int planId, ArrayList<Integer> itemIds);

    void startOfflineSynchronization(Context context);

    void saveAttachmentAnnotations(Context context, String attachmentId, int annotationPageIndex);

    /**
     * Both the index and the size arrive as Strings, so the implementation must parse them.
     */
    void updateAttachmentPageOrder(Context context, String startitingIndex, String fileSize);

    void updateLastLogin(Context context);

    /**
     * Scale, width, height and the page index are all passed as Strings.
     */
    void updateAttachmentZoomAndOffsets(Context context, String attachmentId, String scale, String width, String height, String annotationPageIndex);
}
