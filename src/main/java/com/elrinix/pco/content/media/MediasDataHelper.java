/*
 * Contract for saving one plan item media record on behalf of an organization.
 */
package com.elrinix.pco.content.media;

import android.content.Context;

import com.elrinix.pco.models.media.Media;

public interface MediasDataHelper {
    void savePlanItemMedia(Media media, int organizationId, Context context);

}
