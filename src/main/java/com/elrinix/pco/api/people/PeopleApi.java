/*
 * Declares the people operations: the signed-in person or one by id, a person's schedules,
 * availability conflicts, available signups, received and sent messages, the carrier list, and a
 * last-login update returning a status code.
 */
package com.elrinix.pco.api.people;

import android.content.Context;

import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public interface PeopleApi {

    // ---- PEOPLE ----
    List<AvailableSignup> getAvailableSignups(Context context, int personId);
    List<Carrier> getCarriers(Context context);
    Person getMe(Context context);
    Person getPerson(Context context, int personId);
    List<AvailabilityConflict> getPersonCombinedAvailabilities(Context context, int personId);
    /**
     * Two overloads share this name: this one returns a single schedule by its id, the next
     * returns all of a person's schedules grouped as plans.
     */
    Schedule getPersonSchedule(Context context, int personId, String scheduleId);
    List<Plan> getPersonSchedule(Context context, int personId);
    List<Message> getReceivedMessages(Context context, int personId);
    List<Message> getSentMessages(Context context, int personId);
    int updateLastLogin(Context context);

}
