/*
 * Declares how a person's availability conflicts are stored, keyed by the owning person's id.
 */
package com.elrinix.pco.content.people;

import android.content.Context;

import com.elrinix.pco.models.people.AvailabilityConflict;

import java.util.List;

public interface AvailabilityConflictsDataHelper {

    void saveAvailabilityConflicts(int parentPersonId, List<AvailabilityConflict> availabilityConflictsList, Context context);

}
