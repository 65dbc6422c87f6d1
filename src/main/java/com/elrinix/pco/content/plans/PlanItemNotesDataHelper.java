/*
 * Reads the notes of one plan item by its id and saves a list of notes for a plan. The save also
 * takes a caller-held ArrayList of ContentProviderOperation entries.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.plans.PlanItemNote;

import java.util.ArrayList;
import java.util.List;

public interface PlanItemNotesDataHelper {

    List<PlanItemNote> getPlanItemNotes(
            int planItemId,
            Context context
    );

    void savePlanItemNotes(
            List<PlanItemNote> planItemNotes,
            int planId,
            ArrayList<ContentProviderOperation> operations,
            Context context
    );

}
