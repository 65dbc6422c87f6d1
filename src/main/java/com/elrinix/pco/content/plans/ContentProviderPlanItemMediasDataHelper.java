/*
 * Queues or applies operations that replace the ordered media list of one plan item, while handing
 * each Media to a MediasDataHelper for its own storage. Existing link rows are marked deleted,
 * then each media is written at its list position. Row identity is therefore the position, not the
 * media id. When the caller passes no operations list, a private one is built and applied as a
 * single batch, and failures are only logged.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.models.media.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Helper to handle logically updating data associated with Plan Item Medias
 */
public class ContentProviderPlanItemMediasDataHelper extends BaseContentProviderDataHelper implements PlanItemMediasDataHelper {

    private static final String TAG = ContentProviderPlanItemMediasDataHelper.class.getName();

    /**
     * Receives every media of the list before its link row is queued. These calls take no
     * operations list, so they are not part of the batch.
     */
    private MediasDataHelper mediasDataHelper;

    public ContentProviderPlanItemMediasDataHelper(MediasDataHelper mediasDataHelper) {
        this.mediasDataHelper = mediasDataHelper;
    }

    /**
     * sequence is the zero-based position in the list. deleted_ind 'N' revives a row that the
     * earlier soft delete marked.
     */
    private ContentValues prepareContentValues(Media media, int planItemId, int mediaCount) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("plan_item_id", planItemId);
        contentValues.put("media_id", media.getId());
        contentValues.put("sequence", mediaCount);
        contentValues.put("deleted_ind", "N");
        return contentValues;
    }

    @Override
    public void savePlanItemMedias(List<Media> mediaList, int planItemId, int planId, ArrayList<ContentProviderOperation> operations, Context context) {
        // A null list does nothing at all: no soft delete and no batch.
        if (mediaList != null) {
            int mediaCount = 0;
            boolean mustApplyOperations = false;
            if (operations == null) {
                operations = new ArrayList<ContentProviderOperation>();
                mustApplyOperations = true;
            }
            // Unlike the per-item filter, this one has no deleted_ind condition, so rows already
            // marked 'Y' are marked again.
            String oldFilter = "plan_item_id=?";
            String[] oldFilterArgs = new String[] { Integer.toString(planItemId) };
            ContentValues oldUpdateValues = new ContentValues();
            oldUpdateValues.put("deleted_ind", "Y");
            addNewUpdateOperation(operations, PCOContentProvider.PlanItemMedias.CONTENT_URI, oldFilter, oldFilterArgs, oldUpdateValues);

            for (Media media : mediaList) {
                mediasDataHelper.savePlanItemMedia(media, planId, context);
                ContentValues contentValues = prepareContentValues(media, planItemId, mediaCount);
                contentValues.put("plan_item_medias.insert_if_needed_key", Boolean.TRUE);
                // Example: list [A, B] rewrites sequence 0 to A and sequence 1 to B. A former row
                // at sequence 2 keeps deleted_ind 'Y'.
                String filter = "plan_item_id=? AND sequence=?";
                String[] filterArgs = new String[] { Integer.toString(planItemId), Integer.toString(mediaCount)};
                addNewUpdateOperation(operations, PCOContentProvider.PlanItemMedias.CONTENT_URI, filter, filterArgs, contentValues);
                mediaCount++;
            }
            // Errors from applyBatch are logged and swallowed, so the caller gets no signal of
            // failure.
            if (mustApplyOperations) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving plan item medias", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving plan item medias", e);
                }
            }
        }
    }
}
