/*
 * Turns media-button broadcasts into action intents for the audio player service. Only key-down
 * events arriving with ACTION_MEDIA_BUTTON are handled. Six media key codes each map to an action
 * string, and handleAction sends that string to the service with startService. Other broadcast
 * actions, missing key events, key-up events and unlisted key codes produce nothing.
 */
package com.elrinix.musicstand.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

public class MediaIntentReceiver extends BroadcastReceiver {
    public static final String TAG = MediaIntentReceiver.class.getSimpleName();

    /**
     * Constant false, so every guarded Log.d call is skipped unless this is changed.
     */
    private boolean DEBUG_LOGGING = false;

    private void handleAction(Context context, String action) {
        if (DEBUG_LOGGING) {
            Log.d(TAG, "handleAction(): " + action);
        }
        Intent serviceIntent = new Intent(context, AudioPlayerServiceClassFactory.getAudioPlayerClass());
        // The service reads which command to run from this action string.
        serviceIntent.setAction(action);
        try {
            // startService can throw, for example when the platform refuses to start services from
            // the background. The catch logs the error so the broadcast does not crash the app.
            context.startService(serviceIntent);
        }
        catch (Exception e) {
            Log.e(TAG, "Error handling action: " + e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (DEBUG_LOGGING) {
            Log.d(TAG, "onReceive()");
        }

        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_MEDIA_BUTTON)) {
            // Guards against a broadcast with no extras, which would otherwise throw on
            // getExtras().get.
            KeyEvent keyEvent =
                    intent.getExtras() == null ? null : (KeyEvent) intent.getExtras().get(
                            Intent.EXTRA_KEY_EVENT);
            if (keyEvent != null) {
                // Only ACTION_DOWN continues, so a single press, which also delivers an ACTION_UP,
                // sends its action only once.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    if (DEBUG_LOGGING) {
                        Log.d(TAG, "MediaIntentReceiver onReceive() ACTION_DOWN, so ignore");
                    }
                    return;
                }
                int keyCode = keyEvent.getKeyCode();
                // Key codes not listed below leave the switch without sending anything.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        if (DEBUG_LOGGING) {
                            Log.d(TAG, "MediaIntentReceiver onReceive(), NEXT");
                        }
                        // This exact string is what the service receives as its intent action.
                        handleAction(context,
                                "com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_NEXT");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if (DEBUG_LOGGING) {
                            Log.d(TAG, "MediaIntentReceiver onReceive(), PREVIOUS");
                        }
                        handleAction(context,
                                "com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_PREVIOUS");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        if (DEBUG_LOGGING) {
                            Log.d(TAG, "MediaIntentReceiver onReceive(), STOP");
                        }
                        handleAction(context,
                                "com.elrinix.planningcenteronline.audioplayer.ACTION_STOP");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if (DEBUG_LOGGING) {
                            Log.d(TAG, "MediaIntentReceiver onReceive(), PAUSE");
                        }
                        handleAction(context,
                                "com.elrinix.planningcenteronline.audioplayer.ACTION_PAUSE");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        if (DEBUG_LOGGING) {
                            Log.d(TAG, "MediaIntentReceiver onReceive(), PLAY");
                        }
                        handleAction(context,
                                "com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY");
                        break;
                    // Sends a toggle action rather than deciding between play and pause here.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (DEBUG_LOGGING) {
                            Log.d(TAG, "MediaIntentReceiver onReceive(), PLAY_PAUSE");
                        }
                        handleAction(context,
                                "com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_PAUSE");
                        break;

                }
            }
        }
    }
}
