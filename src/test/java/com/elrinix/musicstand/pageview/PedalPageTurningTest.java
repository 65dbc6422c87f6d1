package com.elrinix.musicstand.pageview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.metronome.MetronomeTest;
import com.elrinix.musicstand.metronome.link.LinkService;
import com.elrinix.musicstand.metronome.nativemetronome.NativeMetronomeService;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * A keyboard or pedal on the page view: the default keys and the keys saved in the keyboard and
 * pedal settings turn the pages, and the saved metronome key starts and stops the metronome. Run
 * with MetronomeTest's configuration, so the native engine is loaded by one sandbox only.
 */
@Config(shadows = MetronomeTest.AudioOutput.class)
public class PedalPageTurningTest extends PageViewTestBase {

    @Test
    public void defaultAndSavedKeysTurnPagesAndTheMetronomeKeyReachesTheMetronome() throws Exception {
        loadPlan();
        choosePdf(SECOND_SONG_ITEM, "7004");
        openPlanItem(SONG_ITEM, 4);
        String[] shown = {"7001/2", "7004/1", "7001/2", "7001/1", "7001/2", "7004/1", "7001/2", "7001/1"};
        int[] defaults = {KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_DPAD_LEFT};
        for (int i = 0; i < defaults.length; i++) {
            press(defaults[i]);
            assertEquals(KeyEvent.keyCodeToString(defaults[i]), shown[i], shownPages());
        }

        // as the keyboard and pedal settings save them; a saved key wins over its default
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("saved_input_page_turn_forward", KeyEvent.KEYCODE_N)
                .putInt("saved_input_page_turn_backward", KeyEvent.KEYCODE_F)
                .putInt("saved_input_toggle_metronome", KeyEvent.KEYCODE_M).commit();
        press(KeyEvent.KEYCODE_N);
        press(KeyEvent.KEYCODE_N);
        assertEquals("7004/1", shownPages());
        press(KeyEvent.KEYCODE_F);
        assertEquals("7001/2", shownPages());

        // the page menu's metronome, which runs the metronome service
        bindable(LinkService.class);
        bindable(NativeMetronomeService.class);
        shadowOf(pageView.get()).clickMenuItem(R.id.metronome);
        settle();
        ImageView playPause = pageView.get().findViewById(R.id.playPauseImage);
        assertEquals(R.drawable.metronome_play_button_small_selector, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        press(KeyEvent.KEYCODE_M);
        assertEquals(R.drawable.metronome_pause_button_small_selector, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        press(KeyEvent.KEYCODE_M);
        assertEquals(R.drawable.metronome_play_button_small_selector, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    private void press(int keyCode) {
        pageView.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        pageView.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }
}
