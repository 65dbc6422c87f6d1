/*
 * Reads, saves, updates and deletes PlanPerson records. Most calls work on one record by
 * planPersonId with a Context. The status and position display time updates are also scoped by
 * serviceTypeId, and the schedule read takes a list of plan ids.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.plans.PlanPerson;

import java.util.ArrayList;
import java.util.List;

public interface PlanPeopleDataHelper {

    /**
     * Fetches for several plans at once, covering every id in planIds within one service type.
     */
    List<PlanPerson> getPlanPeopleForSchedule(int serviceTypeId,
            List<Integer> planIds,
            Context context
    );

    PlanPerson getPlanPerson(int planPersonId,
            Context context
    );

    void savePlanPerson(PlanPerson planPerson, Context context);

    void updatePlanPersonStatus(int serviceTypeId,
            int planPersonId,
            String status, Context context
    );

    /**
     * The list parameter is named plans but holds PlanPerson objects, which are saved for one
     * personId with a caller-held ContentProviderOperation list.
     */
    void savePlanPeopleForPersonSchedulePlans(
            List<PlanPerson> plans,
            int personId,
            ArrayList<ContentProviderOperation> operations,
            Context context
    );

    void updatePlanPersonPositionDisplayTimes(
            int serviceTypeId,
            int planPersonId,
            String positionDisplayTimes,
            Context context
    );

    void deletePlanPerson(int planPersonId, Context context);

}
