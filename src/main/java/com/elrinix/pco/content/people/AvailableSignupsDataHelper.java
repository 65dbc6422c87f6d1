/*
 * Declares how the full list of available signups is stored, given an Android Context.
 */
package com.elrinix.pco.content.people;

import android.content.Context;

import com.elrinix.pco.models.people.AvailableSignup;

import java.util.List;

public interface AvailableSignupsDataHelper {

    void saveAvailableSignups(List<AvailableSignup> availableSignupsList, Context context);

}
