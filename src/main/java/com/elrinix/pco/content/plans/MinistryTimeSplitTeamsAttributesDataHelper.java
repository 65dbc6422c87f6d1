/*
 * Lets a plan time saver append the ministry split-team attribute writes for one plan time to a
 * shared operation batch, with a clearKids flag.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;

import java.util.ArrayList;
import java.util.List;

public interface MinistryTimeSplitTeamsAttributesDataHelper {
    void savePlanTimeMinistryTimeSplitTeamsAttributes(List<MinistryTimeSplitTeamsAttributes> mAttributes, int planTimeId, ArrayList<ContentProviderOperation> batch, boolean clearKids, Context context);
}
