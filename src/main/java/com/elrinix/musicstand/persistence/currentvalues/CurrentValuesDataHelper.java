package com.elrinix.musicstand.persistence.currentvalues;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.content.PCOContentProvider;

/**
 * DataHelper interface for the current plan id and current arrangement id. -1 means none.
 */
public interface CurrentValuesDataHelper {

    /**
     * Notified after each save of the current plan id.
     */
    Uri CURRENT_PLAN_ID_CONTENT_URI = Uri.parse("content://" + PCOContentProvider.AUTHORITY +
            "/com.elrinix.musicstand.persistence/current_plan_id");

    /**
     * Notified after each save of the current arrangement id.
     */
    Uri CURRENT_ARRANGEMENT_ID_CONTENT_URI = Uri.parse("content://" + PCOContentProvider.AUTHORITY +
            "/com.elrinix.musicstand.persistence/current_arrangement_id");

    int getCurrentArrangementId(Context context);

    int getCurrentPlanId(Context context);

    void saveCurrentArrangementId(int arrangementId, Context context);

    void saveCurrentPlanId(int planId, Context context);

}
