/*
 * Turns the Link setting off when a broadcast with action DISABLE_LINK_ACTION arrives; any other
 * action does nothing.
 */
package com.elrinix.musicstand.metronome.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LinkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Putting the literal first means a null action simply fails the check.
        if ("DISABLE_LINK_ACTION".equals(intent.getAction())) {
            // Turn off the Link setting
            new LinkSettingsHelper(context).setLinkEnabledSetting(false);
        }
    }
}
