/*
 * Lazily computes and caches two process-wide strings under the class lock: the device's
 * ANDROID_ID from secure settings, and a display name built from the current person's name.
 * clearIds drops both so the next calls compute them again.
 */
package com.elrinix.musicstand.sessions;

import android.content.Context;
import android.provider.Settings;

import com.elrinix.musicstand.application.MusicStandApplication;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;

public class SessionIdGenerator {

    private static String UUID;
    private static String deviceName;

    public static final synchronized String generateUUID() {
        if(UUID == null) {
            Context context = MusicStandApplication.getContext();
            UUID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return UUID;
    }

    public static final synchronized String generateDeviceName(){
        if(deviceName == null){
            Context context = MusicStandApplication.getContext();
            String person = PeopleDataHelperFactory.getInstance().createPeopleDataHelper()
                    .getCurrentPersonName(context);
            // This default is kept when no person name is available; otherwise the first
            // space-separated token is used, so "First Last" gives "First's Device".
            deviceName = "Unknown Device";
            if(person != null){
                String[] tokens = person.split(" ");
                String name = tokens[0];
                deviceName = name + "'s Device";
            }
        }

        return deviceName;
    }

    public static final synchronized void clearIds(){
        UUID = null;
        deviceName = null;
    }

}
