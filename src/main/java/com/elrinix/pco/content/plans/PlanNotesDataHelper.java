/*
 * Saves one plan note and logically deletes one by id; the delete returns an int.
 */
package com.elrinix.pco.content.plans;

import android.content.Context;

import com.elrinix.pco.models.plans.PlanNote;

public interface PlanNotesDataHelper {

    void savePlanNote(
            PlanNote planNote,
            Context context
    );

    int logicallyDeletePlanNote(
            int planNoteId,
            Context context
    );

}
