/*
 * Declares one operation that saves a plan item's media list for an organization and plan,
 * alongside a caller-held list of ContentProviderOperation, Android's batched provider write type.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.media.Media;

import java.util.ArrayList;
import java.util.List;

public interface PlanItemMediasDataHelper {

    void savePlanItemMedias(
            List<Media> medias,
            int organizationId,
            int planId,
            ArrayList<ContentProviderOperation> operations,
            Context context
    );

}
