/*
 * Saves plan item times in two ways: a list for one plan, passed with a caller-held
 * ContentProviderOperation list, or a single time with only a Context and no batch argument.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.plans.PlanItemTime;

import java.util.ArrayList;
import java.util.List;

public interface PlanItemTimesDataHelper {

    void savePlanItemTimes(
            List<PlanItemTime> planItemTimes,
            int planId,
            ArrayList<ContentProviderOperation> operations,
            Context context
    );

    void savePlanItemTime(
            PlanItemTime planItemTime,
            Context context
    );

}
