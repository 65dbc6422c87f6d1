/*
 * Saves plan positions and changes or removes them by organizationId and planPositionId, with each
 * change returning an int. Deletion has three overloads: with only the ids, with
 * positionDisplayTimes, and with positionDisplayTimes plus a planTimeCount.
 */
package com.elrinix.pco.content.plans;

import android.content.Context;

import com.elrinix.pco.models.plans.PlanPosition;

public interface PlanPositionsDataHelper {

    void savePlanPosition(PlanPosition planPosition, Context context);

    int updatePlanPositionQuantity(
            int organizationId,
            int planPositionId,
            int quantity,
            Context context
    );

    int deletePlanPosition(
            int organizationId,
            int planPositionId,
            String positionDisplayTimes,
            Context context
    );

    int deletePlanPosition(
            int organizationId,
            int planPositionId,
            int planTimeCount,
            String positionDisplayTimes,
            Context context
    );

    int deletePlanPosition(
            int organizationId,
            int planPositionId,
            Context context
    );


}
