/*
 * Declares the people operations callers rely on. These read a person, their blockouts, signups,
 * schedules, messages, carriers and text settings from raw response text, and build a last-login
 * update body.
 */
package com.elrinix.pco.parsing.people;

import com.elrinix.pco.models.people.AvailableSignups;
import com.elrinix.pco.models.people.Blockouts;
import com.elrinix.pco.models.people.Carriers;
import com.elrinix.pco.models.people.Messages;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.people.Schedules;
import com.elrinix.pco.models.people.TextSettings;

public interface PeopleParser {

    Person parsePersonData(String rawData);

    Blockouts parsePersonBlockouts(String rawData);
    AvailableSignups parseAvailableSignups(String rawData);

    /**
     * The singular and plural schedule methods read one Schedule and a Schedules collection
     * respectively.
     */
    Schedule parsePersonSchedule(String rawData);
    Schedules parsePersonSchedules(String rawData);

    Messages parseMessagesData(String rawData);

    String createLastLoginUpdateRequest(String appName);

    Carriers parseCarriersData(String rawData);

    TextSettings parseTextSettingsData(String rawData);
}
