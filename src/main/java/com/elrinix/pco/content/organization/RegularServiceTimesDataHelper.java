/*
 * Contract for saving a service type's regular service times under that type's id.
 * savePlanServiceType passes its own operations list, so the times go into the same batch as the
 * type.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.organization.RegularServiceTime;

import java.util.ArrayList;
import java.util.List;

public interface RegularServiceTimesDataHelper {

    void saveRegularServiceTimes(List<RegularServiceTime> regularServiceTimes, int serviceTypeId, ArrayList<ContentProviderOperation> operations, Context applicableContext);

}
