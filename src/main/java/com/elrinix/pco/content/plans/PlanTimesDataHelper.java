/*
 * Saves one plan time and deletes one by its id, and each call needs a Context.
 */
package com.elrinix.pco.content.plans;

import android.content.Context;

import com.elrinix.pco.models.plans.PlanTime;

public interface PlanTimesDataHelper {

    void saveTime(
            PlanTime planTime,
            Context context
    );

    void deleteTime(
            int planTimeId,
            Context context
    );

}
