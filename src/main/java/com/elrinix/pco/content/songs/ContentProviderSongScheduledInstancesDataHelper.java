/*
 * Saves a song's scheduled instances to the content provider as one batch of operations. The batch
 * first marks the song's live rows as deleted by setting deleted_ind to 'Y'. It then adds one
 * update-by-id per incoming instance, each flagged to insert if needed, which rewrites the row
 * with deleted_ind 'N' and the instance's list position as order_index. Rows whose ids are not in
 * the new list stay marked deleted. The batch is applied once, and failures are only logged.
 */
package com.elrinix.pco.content.songs;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.ContentProviderPlansDataHelper;
import com.elrinix.pco.models.songs.SongScheduledInstance;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderSongScheduledInstancesDataHelper extends BaseContentProviderDataHelper implements SongScheduledInstancesDataHelper {

    private static final String TAG = ContentProviderPlansDataHelper.class.getName();

    /**
     * Builds the column values for one instance. The id column is included only when hasId is
     * true. deleted_ind is always 'N', so writing a row here makes it live again even if the
     * earlier mark in the same batch set it to 'Y'.
     */
    private ContentValues prepareContentValues(SongScheduledInstance songScheduledInstance, boolean hasId, int orderIndex) {
        final ContentValues cv = new ContentValues();
        if (hasId) {
            cv.put("id", songScheduledInstance.getId());
        }
        cv.put("song_id", songScheduledInstance.getSongId());
        cv.put("service_type_id", songScheduledInstance.getServiceTypeId());
        cv.put("service_type", songScheduledInstance.getServiceType());
        cv.put("plan_id", songScheduledInstance.getPlanId());
        cv.put("plan_dates", songScheduledInstance.getPlanDates());
        cv.put("arrangement_id", songScheduledInstance.getArrangementId());
        cv.put("arrangement_name", songScheduledInstance.getArrangementName());
        cv.put("key_id", songScheduledInstance.getKeyId());
        cv.put("key_name", songScheduledInstance.getKeyName());
        cv.put("order_index", orderIndex);
        cv.put("deleted_ind", "N");
        return cv;
    }

    @Override
    public void saveScheduledInstances(List<SongScheduledInstance> scheduledInstances, int songId,
                                       Context appContext) {
        // The batch is created even for a null list. An empty batch is then applied and nothing
        // changes.
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        // A null list leaves the existing rows live. An empty list, by contrast, marks every live
        // row of the song deleted and adds nothing back.
        if (scheduledInstances != null) {

            // Mark the existing scheduled song instances as "deleted"
            String[] whereArgs = {Integer.toString(songId)};
            ContentValues cvMark = new ContentValues();
            cvMark.put("deleted_ind", "Y");
            // This mark must come before the per-instance updates because applyBatch runs
            // operations in list order. Placed after them, it would also mark the rows just
            // written as deleted.
            addNewUpdateOperation(batch, PCOContentProvider.SongScheduledInstances.CONTENT_URI,
                    "song_id=? AND deleted_ind='N'", whereArgs, cvMark);

            // Gives each instance its position in the incoming list. For example, instances [A, B,
            // C] get order_index 0, 1 and 2.
            int orderIndex = 0;
            for (SongScheduledInstance ssi : scheduledInstances) {
                String[] whereArgsByIdMain = new String[] { Integer.toString(ssi.getId()) };
                // update by id, inserting the row if needed
                ContentValues cvInsert = prepareContentValues(ssi, true, orderIndex);
                cvInsert.put("song_scheduled_instances.insert_if_needed_key", Boolean.TRUE);
                addNewUpdateOperation(batch, PCOContentProvider.SongScheduledInstances.CONTENT_URI,
                        "id=?", whereArgsByIdMain, cvInsert);
                orderIndex++;
            }
        }

        // Both exceptions are caught and logged, so the caller gets no signal that the save
        // failed.
        try {
            appContext.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
        } catch (RemoteException re) {
            Log.e(TAG, "Error saving song scheduled instances", re);
        } catch (OperationApplicationException oae) {
            Log.e(TAG, "Error saving song scheduled instances", oae);
        }
    }

}
