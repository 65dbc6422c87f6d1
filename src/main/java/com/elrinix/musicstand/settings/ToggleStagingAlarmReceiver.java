/*
 * Turns the staging setting off about an hour after it is armed. setAlarm schedules a one-shot
 * broadcast back to this receiver and cancelAlarm removes it. onReceive either re-arms after boot
 * while the setting is still on or, for any other intent, disables the setting and shows a toast.
 * Both alarm methods build the same intent with request code 0, so cancel matches the
 * PendingIntent that set registered.
 */
package com.elrinix.musicstand.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elrinix.pco.utils.AndroidRuntimeUtils;

public class ToggleStagingAlarmReceiver extends BroadcastReceiver {

    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, ToggleStagingAlarmReceiver.class);
        // The PendingIntent must match the one from setAlarm (same component and request code 0),
        // or cancel removes nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, AndroidRuntimeUtils.getPendingIntentImmutableFlag());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ToggleStagingAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, AndroidRuntimeUtils.getPendingIntentImmutableFlag());
        // Set the alarm to start at approximately 1 hour
        long alarmTime = System.currentTimeMillis() + 60 * 60 * 1000;
        // set means that the alarm will NOT be triggered if the device is asleep
        alarmManager.set(AlarmManager.RTC, alarmTime, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm intent carries no action, so getAction() is null for it and it falls through
        // to the disabling branch.
        if (intent.getAction() != null
                && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            /* If setting is enabled on boot, re-set alarm */
            if (SettingsUtils.isStagingSettingEnabled(context)) {
                // After a reboot the countdown restarts a full hour from now, not from the time
                // left before shutdown.
                setAlarm(context);
            }
        } else {
            /* Disable staging setting */
            SettingsUtils.disableStagingSetting(context);
            Toast.makeText(context, "Staging has been disabled", Toast.LENGTH_LONG).show();
        }
    }
}
