/*
 * Checks that keys picked in the keyboard and pedal settings are saved and shown by name, and that
 * the audio player then acts on them ahead of its default keys. The KeyEvent shadow gives each key
 * code its constant's name, which the settings rows display. An anonymous bus listener records
 * each action the player posts into posted, and it must be registered before any key is pressed.
 * Each press sends a down and an up, then runs the main looper so the posted events arrive before
 * the assertions.
 */
package com.elrinix.musicstand.settings;

import static com.elrinix.musicstand.settings.SettingsScreens.idle;
import static com.elrinix.musicstand.settings.SettingsScreens.rows;
import static com.elrinix.musicstand.settings.SettingsScreens.tap;
import static com.elrinix.musicstand.settings.SettingsScreens.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.audioplayer.exoplayer.ExoPlayerAudioPlayerService;
import com.elrinix.musicstand.audioplayer.ui.AudioPlayerActivity;
import com.elrinix.musicstand.events.TogglePlayPauseAudioEvent;
import com.elrinix.musicstand.events.TogglePlayPauseMetronomeEvent;
import com.elrinix.musicstand.pageview.events.PageTurnBackwardEvent;
import com.elrinix.musicstand.pageview.events.PageTurnForwardEvent;
import com.elrinix.pco.api.StandInServerTest;
import com.elrinix.pco.bus.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyEvent;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys a user assigns to the pedal actions in the settings, and what a key press then does in a
 * screen that takes pedal input (the audio player, opened as the plan screen opens it).
 */
@Config(shadows = KeyboardPedalInputTest.KeyNames.class)
public class KeyboardPedalInputTest extends StandInServerTest {

    /** The host's part: Android names key codes natively, the host does not */
    @Implements(KeyEvent.class)
    public static class KeyNames extends ShadowKeyEvent {
        /**
         * Finds the public int KEYCODE_ constant whose value equals keyCode and drops its
         * 8-character prefix, so KEYCODE_SPACE yields "SPACE"; the int type check limits getInt to
         * the key-code constants.
         */
        @Implementation
        protected static String nativeKeyCodeToString(int keyCode) throws IllegalAccessException {
            for (Field field : KeyEvent.class.getFields()) {
                if (field.getName().startsWith("KEYCODE_") && field.getType() == int.class && field.getInt(null) == keyCode) {
                    return field.getName().substring(8);
                }
            }
            // No constant matched, so the key code has no name.
            return null;
        }
    }

    /** The actions the key presses posted, by name */
    private final List<String> posted = new ArrayList<>();
    /**
     * Otto picks the handler by the event's parameter type, so each of the four event types adds
     * exactly one name to posted.
     */
    private final Object listener = new Object() {
        @Subscribe public void on(PageTurnForwardEvent e) { posted.add("forward"); }
        @Subscribe public void on(PageTurnBackwardEvent e) { posted.add("back"); }
        @Subscribe public void on(TogglePlayPauseAudioEvent e) { posted.add("audio"); }
        @Subscribe public void on(TogglePlayPauseMetronomeEvent e) { posted.add("metronome"); }
    };

    /**
     * Presses are sent to the activity as a real key would be, so its key handling decides which
     * action, if any, is posted.
     */
    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    @Test
    public void assignedKeysAreSavedAndActedOnBeforeTheDefaults() throws Exception {
        // The listener has to be on the bus before the player opens, or the player's events would
        // not be recorded.
        BusProvider.getInstance().register(listener);
        KeyboardPedalInputFragment screen = SettingsScreens.openFromSettings("Keyboard and pedal input");
        ListView list = rows(screen, 4);
        // Row i is given keys[i]: row 0 ("Next page") gets N, row 1 gets F, row 2 gets SPACE and
        // row 3 gets M.
        int[] keys = {KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_M};
        for (int row = 0; row < 4; row++) {
            // Tapping a row makes the screen wait for the next key, which the press then assigns
            // to that row.
            tap(list, row);
            press(screen.requireActivity(), keys[row]);
        }
        assertEquals("Next page", text(list, 0, R.id.keyboard_pedal_action_name));
        assertEquals("N", text(list, 0, R.id.keyboard_pedal_key_event_name));
        assertEquals("F", text(list, 1, R.id.keyboard_pedal_key_event_name));
        assertEquals("SPACE", text(list, 2, R.id.keyboard_pedal_key_event_name));
        assertEquals("M", text(list, 3, R.id.keyboard_pedal_key_event_name));

        // the host's part: the binder of the audio service the player binds to
        bindable(ExoPlayerAudioPlayerService.class);
        // setup() takes the player to resumed, so it has focus and receives the dispatched keys.
        Activity player = Robolectric.buildActivity(AudioPlayerActivity.class, AudioPlayerActivity.createIntent(context)).setup().get();
        // F now turns back; the metronome key does nothing where the metronome is not allowed
        for (int key : new int[]{KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_M,
                KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_B}) {
            press(player, key);
        }
        // Traced, the seven keys give six events: N forward, F back, SPACE audio, M nothing,
        // PAGE_DOWN forward, DPAD_LEFT back, B back.
        assertEquals(List.of("forward", "back", "audio", "forward", "back", "back"), posted);
    }
}
