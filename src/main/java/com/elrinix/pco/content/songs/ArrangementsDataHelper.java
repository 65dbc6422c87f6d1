/*
 * Declares the arrangement data operations: a loader for a song's arrangements, lookups and counts
 * by id, and saves that either apply their own batch or append to a caller's list of content
 * provider operations.
 */
package com.elrinix.pco.content.songs;

import androidx.loader.content.Loader;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.songs.Arrangement;

import java.util.ArrayList;
import java.util.List;

public interface ArrangementsDataHelper
{
    Loader<List<Arrangement>> createSongArrangementsDataLoader(int songId, Context context);

    Arrangement getArrangement(int id, Context context, boolean isAbbreviated);

    int getArrangementCount(int id, Context context);

    List<Arrangement> getSongArrangements(int songId, Context context);

    void saveArrangement(Arrangement arrangement, boolean saveAttachments, boolean saveKeys, boolean saveAttachmentsForKeys, Context context);

    /**
     * In the implementation shown, a null operations list makes the method apply its own batch,
     * while a non-null list is only appended to.
     */
    void saveArrangements(List<Arrangement> arrangements, int songId, boolean saveAttachments, boolean saveKeys, boolean saveAttachmentsForKeys, ArrayList<ContentProviderOperation> operations, Context context);

    void savePlanItemArrangement(Arrangement arrangement, ArrayList<ContentProviderOperation> operations, Context context);
}
