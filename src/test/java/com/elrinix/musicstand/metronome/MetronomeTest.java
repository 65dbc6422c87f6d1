/*
 * Runs the metronome service through its screens. Song and arrangement data are fetched into the
 * app as the song screens would fetch them, both services are bound directly, and screens are
 * built from intents and recorded so they are torn down after each test. A proxy callback on the
 * metronome service records each beat's wall-clock time and number and the last tempo it reported.
 * The tests wait on these, on screen texts and on engine or Link state through a polling loop that
 * advances the main looper while real time passes. Beat spacing is checked as the average over
 * four intervals.
 */
package com.elrinix.musicstand.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.elrinix.metronome.audioengine.AudioEngineHelper;
import com.elrinix.metronome.linkintegration.LinkHelper;
import com.elrinix.musicstand.R;
import com.elrinix.musicstand.events.TogglePlayPauseMetronomeEvent;
import com.elrinix.musicstand.metronome.link.LinkService;
import com.elrinix.musicstand.metronome.nativemetronome.NativeMetronomeService;
import com.elrinix.musicstand.metronome.sync.SyncSettingsActivity;
import com.elrinix.musicstand.metronome.ui.MetronomeActivity;
import com.elrinix.musicstand.pageview.PageViewTestBase;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.pco.bus.BusProvider;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * The metronome on the native engine stand-in and its Link tempo sync: the small one in the page
 * view, the full screen, the person's own settings and the sync screen. One class, so the native
 * library is loaded by one sandbox only.
 */
@Config(shadows = MetronomeTest.AudioOutput.class)
public class MetronomeTest extends PageViewTestBase {

    /** The device's primary audio output, which the host does not have */
    @Implements(className = "android.media.AudioSystem", isInAndroidSdk = false)
    public static class AudioOutput extends ShadowAudioSystem {
        /**
         * Gives the host's missing primary output a fixed sampling rate; every call returns the
         * same value.
         */
        @Implementation
        protected static int getPrimaryOutputSamplingRate() {
            return 48000;
        }

        /**
         * Fixed frame count for the same missing output.
         */
        @Implementation
        protected static int getPrimaryOutputFrameCount() {
            return 192;
        }
    }

    /**
     * At 72 bpm one beat is 60_000 / 72 = 833 ms in integer division, the interval the tempo
     * checks expect.
     */
    private static final int SONG = 6001, ARRANGEMENT = 6101;  // 72 bpm, 3/4

    /**
     * Every screen opened through open, so close can pause, stop and destroy each of them in that
     * order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** Times (ms) and numbers of the beats the metronome service reports */
    private final List<long[]> beats = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the proxy callback writes it, possibly off the test thread, and the polling
     * loop reads it; the beat list is copy-on-write for the same reason.
     */
    private volatile double shownBpm;
    private NativeMetronomeService metronome;
    private LinkService link;

    /** Binds as the system would: both services run, and binding hands out their real binders */
    private void startServices() {
        // Each call replaces both fields with newly bound services, Link first and the metronome
        // second.
        link = bindable(LinkService.class);
        metronome = bindable(NativeMetronomeService.class);
        // The dynamic proxy implements the callback interface: beat callbacks append [wall-clock
        // ms, beat number] to beats, tempo callbacks store the value in shownBpm, and equals
        // compares by identity so this callback matches only itself.
        metronome.addMetronomeServiceCallbacks((MetronomeServiceCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MetronomeServiceCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMetronomeBeat")) {
                        // Wall-clock time, because the tests measure beat spacing against real
                        // time while they sleep.
                        beats.add(new long[]{System.currentTimeMillis(), (Integer) args[0]});
                    } else if (method.getName().equals("onMetronomeBpmUpdated")) {
                        shownBpm = (Double) args[0];
                    } else if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    return null;
                }));
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        // setup runs the screen through its start-up callbacks, and the controller is recorded
        // before the screen is returned.
        return controller.get();
    }

    @After
    public void close() {
        // Clearing the list after teardown lets a test call close partway through without the
        // later @After destroying the same screens twice.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    private AudioEngineHelper engine() {
        // The metronome service's private engine helper, read by reflection so tests can check
        // that controls reached it.
        return ReflectionHelpers.getField(metronome, "audioEngineHelper");
    }

    /** Fetches the song and its arrangement as the song screens do and makes it current as the page view does */
    private void makeArrangementCurrent() throws InterruptedException {
        initializeApp();
        // Each fetch is followed by awaitBackgroundWork, so the song is stored before its
        // arrangement is fetched and the arrangement is stored before it is made current.
        apiServiceHelper.getSong(context, SONG, ORGANIZATION, true, false, false, false, true);
        awaitBackgroundWork();
        apiServiceHelper.getArrangement(context, SONG, ARRANGEMENT, true, true, true);
        awaitBackgroundWork();
        // Saving the id makes this arrangement the one the metronome screens read as current.
        MusicStandDataHelperFactory.getInstance().createCurrentValuesDataHelper().saveCurrentArrangementId(ARRANGEMENT, context);
    }

    @Test
    public void metronomeScreenPlaysTheCurrentArrangementsTempoAndMeterUntilPaused() throws Exception {
        makeArrangementCurrent();
        startServices();
        // as PageViewFragment.onShowFullMetronome starts it
        Activity activity = open(MetronomeActivity.class, new Intent(context, MetronomeActivity.class));
        TextView bpm = activity.findViewById(R.id.bpm_value);
        TextView meter = activity.findViewById(R.id.meter);
        // Waits until the screen shows the arrangement's tempo and meter before playing, so the
        // beats come from that arrangement.
        await(() -> "72.0".equals(bpm.getText().toString()) && "3/4".equals(meter.getText().toString()));

        activity.findViewById(R.id.playPause).performClick();
        // At least five beats are needed because assertBeatInterval reads beats 0 and 4.
        await(() -> beats.size() >= 5);
        for (long[] beat : beats) {
            // In 3/4 every reported beat number lies between 1 and 3.
            assertTrue("beat " + beat[1] + " in 3/4", beat[1] >= 1 && beat[1] <= 3);
        }
        assertBeatInterval(60_000 / 72);

        activity.findViewById(R.id.playPause).performClick();
        // The short sleep lets a beat already under way land before counting; the 1.5 s after it
        // is longer than one 833 ms beat, so a metronome still playing would add at least one.
        Thread.sleep(100);
        int heard = beats.size();
        Thread.sleep(1500);
        assertEquals(heard, beats.size());
    }

    @Test
    public void pageViewsMetronomeKeyAndSmallMetronomePlayThePlanItemsArrangement() throws Exception {
        loadPlan();
        startServices();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("saved_input_toggle_metronome", KeyEvent.KEYCODE_M).commit();
        openPlanItem(SONG_ITEM, 2);
        // The tempo reaching 72 shows the plan item's arrangement is in the metronome before the
        // pedal key is sent.
        await(() -> metronome.getTempo() == 72);

        // with no metronome on the screen, the pedal plays it with its notification
        pageView.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_M));
        await(() -> beats.size() >= 5);
        assertBeatInterval(60_000 / 72);
        // With no metronome on screen, the service runs in the foreground, and its notification's
        // content intent opens the full metronome screen.
        Notification notification = shadowOf(metronome).getLastForegroundNotification();
        assertEquals("Metronome", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MetronomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // the page menu's small metronome shows it in place of the notification
        shadowOf(pageView.get()).clickMenuItem(R.id.metronome);
        settle();
        // Showing the small metronome leaves no foreground notification.
        assertNull(shadowOf(metronome).getLastForegroundNotification());
        assertEquals("72.0 BPM", ((TextView) pageView.get().findViewById(R.id.bpm)).getText().toString());
        assertEquals("3/4", ((TextView) pageView.get().findViewById(R.id.meter)).getText().toString());
        // every beat of the measure flashes in turn, the first as the accent
        ViewGroup beatRow = pageView.get().findViewById(R.id.beat_visualization_container);
        // Cleared so only beats after the small metronome appeared count; four beats in 3/4 cover
        // a whole measure, so each of the three indicators has flashed.
        beats.clear();
        await(() -> beats.size() >= 4);
        assertEquals(3, beatRow.getChildCount());
        for (int i = 0; i < 3; i++) {
            TransitionDrawable flash = (TransitionDrawable) ((ImageView) beatRow.getChildAt(i).findViewById(R.id.beat_indicator)).getDrawable();
            // Private fields of each indicator's transition drawable: mReverse must be set, and
            // the first beat's duration is 450 ms against 350 ms for the others.
            assertTrue("beat " + (i + 1) + " flashed", ReflectionHelpers.<Boolean>getField(flash, "mReverse"));
            assertEquals(i == 0 ? 450 : 350, (int) ReflectionHelpers.<Integer>getField(flash, "mOriginalDuration"));
        }

        // The sixteenths and 2x toggles must reach the engine directly, as sixteenth notes on and
        // a multiplier of 2.
        pageView.get().findViewById(R.id.sixteenths_toggle).performClick();
        pageView.get().findViewById(R.id.two_x_toggle).performClick();
        assertTrue(engine().isPlaySixteenths());
        assertEquals(2, engine().getBeatsPerMinuteMultiplier());
        // The metronome is playing at this point, so the play/pause button pauses it.
        pageView.get().findViewById(R.id.playPauseButton).performClick();
        assertFalse(metronome.isMetronomePlaying());
    }

    @Test
    public void fullMetronomesControlsReachTheEngineAndThePersonsTempoAndMeterAreKeptAndSavedByAnEditor() throws Exception {
        makeArrangementCurrent();
        startServices();
        Activity activity = open(MetronomeActivity.class, new Intent(context, MetronomeActivity.class));
        TextView bpm = activity.findViewById(R.id.bpm_value);
        TextView meter = activity.findViewById(R.id.meter);
        await(() -> "72.0".equals(bpm.getText().toString()));

        activity.findViewById(R.id.meter_button).performClick();
        ((ListView) activity.findViewById(R.id.meter_list)).performItemClick(null, 7, 0);
        assertEquals("6/8", meter.getText().toString());
        assertEquals(6, engine().getBeatsPerMeasure());
        assertEquals(8, engine().getBeatNoteType());
        View tap = activity.findViewById(R.id.bpm_tap_tempo_input);
        // Four taps 500 ms apart give 60_000 / 500 = 120 bpm; the two-bpm allowance covers delays
        // in sleeping and scheduling.
        for (int i = 0; i < 4; i++) {
            tap.performClick();
            Thread.sleep(500);
        }
        settle();
        String tapped = bpm.getText().toString();
        assertEquals(120, Float.parseFloat(tapped), 2);
        // With accent downbeats off, no beat may be accented in the playback below.
        activity.findViewById(R.id.accent_downbeats_toggle).performClick();
        assertFalse(engine().isAccentDownbeats());
        activity.findViewById(R.id.sound_settings).performClick();
        SeekBar volume = activity.findViewById(R.id.metronome_volume);
        // Two left-key presses on the volume seek bar must leave the engine's mixer volume at 0.98
        // within 0.001.
        for (int i = 0; i < 2; i++) {
            volume.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        assertEquals(0.98f, engine().getMixerVolume(), 0.001f);

        activity.findViewById(R.id.playPause).performClick();
        await(() -> beats.size() >= 7);
        // Seven beats cover a full 6/8 measure plus the next downbeat: i % 6 + 1 gives 1 to 6,
        // then 1 again, and none is an accent beat.
        for (int i = 0; i < 7; i++) {
            assertEquals(i % 6 + 1, beats.get(i)[1]);
            assertFalse(metronome.isAccentBeat((int) beats.get(i)[1]));
        }
        // Expected spacing from the tapped tempo, for example 120 bpm gives 60_000 / 120 = 500 ms.
        assertBeatInterval((int) (60_000 / Float.parseFloat(tapped)));
        activity.findViewById(R.id.playPause).performClick();

        // next time, a new metronome keeps her tempo and meter for this arrangement
        close();
        // The screens are destroyed and both services bound anew, so the tempo and meter shown
        // next must come from what was kept for this arrangement, not from the previous screen.
        startServices();
        Activity again = open(MetronomeActivity.class, new Intent(context, MetronomeActivity.class));
        await(() -> tapped.equals(((TextView) again.findViewById(R.id.bpm_value)).getText().toString())
                && "6/8".equals(((TextView) again.findViewById(R.id.meter)).getText().toString()));

        // an editor saves them to the arrangement
        View save = again.findViewById(R.id.save_arrangement);
        // The save button is visible for an editor; waiting for it to hide marks the save as done
        // before the server's copy is read.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        await(() -> save.getVisibility() != View.VISIBLE);
        JsonObject saved = server.resource("Arrangement", String.valueOf(ARRANGEMENT)).getAsJsonObject("attributes");
        // The bpm read back as a float prints as the same text the screen showed, for example
        // 120.0.
        assertEquals(tapped, String.valueOf(saved.get("bpm").getAsFloat()));
        assertEquals("6/8", saved.get("meter").getAsString());
    }

    @Test
    public void linkEnabledOnTheSyncScreenSetsTheMetronomesTempo() throws Exception {
        startServices();
        Activity settings = open(SyncSettingsActivity.class, SyncSettingsActivity.createIntent(context));
        settings.findViewById(R.id.link_enabled_setting).performClick();
        // Enabling Link starts its service in the foreground, and the connected-apps section
        // appears on the sync screen once Link is active.
        await(() -> link.isLinkActive());
        assertNotNull("Link runs in the foreground", shadowOf(link).getLastForegroundNotification());
        await(() -> settings.findViewById(R.id.link_settings_connected_apps_section).getVisibility() == View.VISIBLE);

        // the session keeps the tempo Link started with (the metronome's 120) when this device
        // does not lead, so the arrangement's 72 does not change it
        makeArrangementCurrent();
        // The metronome takes the arrangement's 72, but while playing it reports the session's
        // 120, and its beats come 500 ms apart.
        await(() -> metronome.getTempo() == 72);
        // Play is toggled through the app's event bus, with no metronome screen open.
        BusProvider.getInstance().post(new TogglePlayPauseMetronomeEvent());
        await(() -> beats.size() >= 5);
        assertEquals(120.0, shownBpm, 0);
        assertBeatInterval(60_000 / 120);
    }

    @Test
    public void syncScreensStartStopSyncAndLeaderModeReachLinkAndItsNotificationTurnsLinkOff() throws Exception {
        startServices();
        Activity settings = open(SyncSettingsActivity.class, SyncSettingsActivity.createIntent(context));
        settings.findViewById(R.id.link_enabled_setting).performClick();
        await(() -> link.isLinkActive());
        // The Link service's private helper; its native start/stop-sync query is called by
        // reflection with the manager handle.
        LinkHelper session = ReflectionHelpers.getField(link, "linkHelper");
        settings.findViewById(R.id.link_start_stop_sync_enabled_setting).performClick();
        await(() -> ReflectionHelpers.<Boolean>callInstanceMethod(session, "nativeIsStartStopSyncEnabled",
                ClassParameter.from(long.class, session.getLinkManagerHandle())));

        // leader mode is taken on once its information is acknowledged
        settings.findViewById(R.id.link_leader_enabled_setting).performClick();
        // The leader information dialog keeps its confirm button disabled until the check box is
        // ticked.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog information = (AlertDialog) ShadowDialog.getLatestDialog();
        View lead = information.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(lead.isEnabled());
        information.findViewById(R.id.authorization_check_box).performClick();
        lead.performClick();
        await(() -> link.isLinkLeaderEnabled());

        // leading, the metronome sets the session's tempo (the arrangement's 72) and starts it
        makeArrangementCurrent();
        // Once this device leads, both the session tempo and the tempo reported to the callback
        // must reach 72.
        await(() -> session.tempo() == 72 && shownBpm == 72);
        Activity screen = open(MetronomeActivity.class, new Intent(context, MetronomeActivity.class));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sync_leader_indicator).getVisibility());
        screen.findViewById(R.id.playPause).performClick();
        await(() -> session.isPlaying());

        // the notification's action turns Link off, and with it the metronome
        for (Notification.Action action : shadowOf(link).getLastForegroundNotification().actions) {
            // Action titles are CharSequence, so contentEquals compares them as text, and only the
            // Disable Link action is sent.
            if ("Disable Link".contentEquals(action.title)) {
                action.actionIntent.send();
            }
        }
        // After Link stops, its foreground notification, leader mode and the metronome's playback
        // must all be off.
        await(() -> !link.isLinkActive());
        assertNull(shadowOf(link).getLastForegroundNotification());
        assertFalse(link.isLinkLeaderEnabled());
        assertFalse(metronome.isMetronomePlaying());
    }

    @Test
    public void theSyncScreenLetsGoOfItsServicesWhenLeftAfterTheyStopped() throws Exception {
        startServices();
        ActivityController<SyncSettingsActivity> screen = Robolectric.buildActivity(SyncSettingsActivity.class,
                SyncSettingsActivity.createIntent(context)).setup();
        Fragment settings = screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The screen's two connections, read by reflection so they can be told the services are
        // gone and then checked.
        List<ServiceConnection> connections = List.of(ReflectionHelpers.getField(settings, "linkServiceConnection"),
                ReflectionHelpers.getField(settings, "metronomeServiceConnection"));
        // the system reports both services gone, as when their process ends
        for (ServiceConnection connection : connections) {
            connection.onServiceDisconnected(null);
        }
        // Leaving the screen after both disconnects must still unbind both connections.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().containsAll(connections));
    }

    private void assertBeatInterval(int expectedMs) {
        // Averages the four gaps from beat 0 to beat 4, for example 3332 ms / 4 = 833 ms at 72
        // bpm; 15% of the expected value is allowed, about 125 ms there.
        double interval = (double) (beats.get(4)[0] - beats.get(0)[0]) / 4;
        assertEquals("ms between beats", expectedMs, interval, expectedMs * 0.15);
    }

    /** Runs the main looper (its clock too) in short steps until the condition holds, for at most 30 s */
    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        // The condition is checked first, so one already true returns at once; each round advances
        // the main looper's clock by 20 ms and then sleeps 20 ms of real time so the engine's
        // threads can progress.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.get()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
