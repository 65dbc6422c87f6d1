package com.elrinix.musicstand.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.elrinix.musicstand.events.TogglePlayPauseAudioEvent;
import com.elrinix.musicstand.events.TogglePlayPauseMetronomeEvent;
import com.elrinix.musicstand.pageview.events.PageTurnBackwardEvent;
import com.elrinix.musicstand.pageview.events.PageTurnForwardEvent;
import com.elrinix.pco.bus.BusProvider;

import java.util.HashMap;

/**
 * Base class for music stand activities that handle key events
 * (for hardware custom command input devices such as foot pedals)
 */
public class MusicStandKeyEventActivity extends StagingAwareActivity {
    private String TAG = MusicStandKeyEventActivity.class.getName();

    /**
     * Operation ids stored as values in the saved-inputs map. They are not key codes.
     */
    private static final int CUSTOM_INPUT_PAGE_TURN_FORWARD = 0;
    private static final int CUSTOM_INPUT_PAGE_TURN_BACKWARD = 1;
    private static final int CUSTOM_INPUT_TOGGLE_PLAY_PAUSE_AUDIO = 2;
    private static final int CUSTOM_INPUT_TOGGLE_PLAY_PAUSE_METRONOME = 3;

    private SharedPreferences prefs;
    private boolean toggleMetronomeAllowed = false;


    /**
     * Get map of saved (custom) input device code -> operation
     */
    private HashMap<Integer, Integer> getSavedInputsMap() {
        // Unset inputs default to -1, and KeyEvent key codes are never negative, so -1 never
        // matches. Keys that collide are overwritten in put order. With nothing saved the map is
        // {-1: metronome}. If one key is saved for both forward and audio, audio wins.
        HashMap<Integer, Integer> savedInputsMap = new HashMap<>();
        int inputForwardKeyCode = prefs.getInt("saved_input_page_turn_forward", -1);
        int inputBackwardKeyCode = prefs.getInt("saved_input_page_turn_backward", -1);
        int inputToggleAudioKeyCode = prefs.getInt("saved_input_toggle_audio", -1);
        int inputToggleMetronomeKeyCode = prefs.getInt("saved_input_toggle_metronome", -1);
        savedInputsMap.put(inputForwardKeyCode, CUSTOM_INPUT_PAGE_TURN_FORWARD);
        savedInputsMap.put(inputBackwardKeyCode, CUSTOM_INPUT_PAGE_TURN_BACKWARD);
        savedInputsMap.put(inputToggleAudioKeyCode, CUSTOM_INPUT_TOGGLE_PLAY_PAUSE_AUDIO);
        savedInputsMap.put(inputToggleMetronomeKeyCode, CUSTOM_INPUT_TOGGLE_PLAY_PAUSE_METRONOME);
        return savedInputsMap;
    }


    /**
     * Called to process key events.  You can override this to intercept all
     * key events before they are dispatched to the window.  Be sure to call
     * this implementation for key events that should be handled
     * normally.
     *
     * @param event The key event.
     * @return boolean Return true if this event was consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handle up events only
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Check if event is custom saved input first
            HashMap<Integer, Integer> savedInputsMap = getSavedInputsMap();
            // The map is rebuilt from preferences on every key-up, so changed mappings take effect
            // at once.
            boolean consumed = false;
            // A saved custom key is never also handled by the built-in cases below. Down events,
            // and up events nothing consumed, go to super.
            if (savedInputsMap.containsKey(event.getKeyCode())) {
                // Look up the operation assigned to this key code
                int customInput = savedInputsMap.get(event.getKeyCode());
                switch (customInput) {
                    case CUSTOM_INPUT_PAGE_TURN_FORWARD:
                        BusProvider.getInstance().post(new PageTurnForwardEvent());
                        consumed = true;
                        break;
                    case CUSTOM_INPUT_PAGE_TURN_BACKWARD:
                        BusProvider.getInstance().post(new PageTurnBackwardEvent());
                        consumed = true;
                        break;
                    case CUSTOM_INPUT_TOGGLE_PLAY_PAUSE_AUDIO:
                        BusProvider.getInstance().post(new TogglePlayPauseAudioEvent());
                        consumed = true;
                        break;
                    case CUSTOM_INPUT_TOGGLE_PLAY_PAUSE_METRONOME:
                        // Consumed even when toggling is not allowed, so the key does not reach
                        // default handling.
                        if (toggleMetronomeAllowed) {
                            BusProvider.getInstance().post(new TogglePlayPauseMetronomeEvent());
                        }
                        consumed = true;
                        break;
                    default:
                        // ignore unsupported key code
                }
            } else {
                // skip if custom input is saved (event handled earlier)
                switch (event.getKeyCode()) {
                    // Built-in fallbacks: arrows, page keys, and F/B.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_PAGE_DOWN:
                    case KeyEvent.KEYCODE_F:
                        // Page down/forward
                        BusProvider.getInstance().post(new PageTurnForwardEvent());
                        consumed = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_PAGE_UP:
                    case KeyEvent.KEYCODE_B:
                        // Page up/back
                        BusProvider.getInstance().post(new PageTurnBackwardEvent());
                        consumed = true;
                        break;
                    default:
                        // ignore unsupported key code
                }
            }
            if (consumed) {
                return consumed;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so prefs is ready before any key event can reach
        // dispatchKeyEvent.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
    }




    /**
     * When false, the metronome key is still swallowed but no event is posted.
     */
    protected void setToggleMetronomeAllowed(boolean toggleMetronomeAllowed) {
        this.toggleMetronomeAllowed = toggleMetronomeAllowed;
    }
}
