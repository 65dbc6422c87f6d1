package com.elrinix.musicstand.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.audioplayer.ui.AudioPlayerActivity;
import com.elrinix.musicstand.audioplayer.ui.YouTubePlayerActivity;
import com.elrinix.musicstand.pageview.PageViewActivity;
import com.elrinix.musicstand.pageview.PageViewFragment;
import com.elrinix.musicstand.plans.PlanScreensTest;
import com.elrinix.musicstand.plans.plandetail.PlanDetailFragment;
import com.elrinix.musicstand.settings.CachedAudioFilesActivity;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.Attachment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Playing a plan's audio as a person does: the plan screen's audio menu fills the playlist and
 * plays it from the stand-in's files, with the notification, media buttons, a pedal and the
 * player toolbar and screen driving it. The player runs on the test's clock (no audio decoding).
 */
@Config(shadows = AudioPlayerTest.ClockedAudioTrack.class)
public class AudioPlayerTest extends PlanScreensTest {

    private BaseAudioPlayerService player;

    /**
     * The device's audio output plays what it was given as time passes; the host's counts it as
     * played at once, which would end every file the moment it starts.
     */
    @Implements(AudioTrack.class)
    public static class ClockedAudioTrack extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        private long playedMs, playingSince = -1;

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long now = SystemClock.uptimeMillis();
            boolean playing = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
            if (playing && playingSince < 0) {
                playingSince = now;
            } else if (!playing && playingSince >= 0) {
                playedMs += now - playingSince;
                playingSince = -1;
            }
            long ms = playedMs + (playingSince < 0 ? 0 : now - playingSince);
            return (int) Math.min(super.getPlaybackHeadPosition(), ms * track.getSampleRate() / 1000);
        }

        @Implementation
        @Override
        protected void flush() {
            super.flush();
            playedMs = 0;
            playingSince = -1;
        }
    }

    @Test
    public void thePlanAudioMenuPlaysThePlaylistWithItsSessionNotificationAndButtons() throws Exception {
        openPlan(PLAN);
        shadowOf(activity).clickMenuItem(R.id.plan_detail_audio);
        play(() -> playing("Amazing Grace - G"));

        // streamed from its file on the server while it is cached
        assertEquals(1, server.requestCount("POST", "/services/v2/attachments/7003/open"));
        Notification notification = notification();
        assertEquals("Amazing Grace - G", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Amazing Grace", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Amazing Grace - G", metadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
        assertEquals("Amazing Grace", ((TextView) activity.findViewById(R.id.now_playing)).getText().toString());

        // the notification's pause, a media button's play, a pedal's toggle
        notification.actions[1].actionIntent.send();
        play(() -> paused("Amazing Grace - G"));
        assertEquals("Play", notification().actions[1].title.toString());
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(context, MediaIntentReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        play(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saved_input_toggle_audio", KeyEvent.KEYCODE_P).commit();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_P));
        play(() -> paused("Amazing Grace - G"));

        // the toolbar's next, the notification's previous
        activity.findViewById(R.id.skip_next).performClick();
        play(() -> playing("Be Thou My Vision - D"));
        notification().actions[0].actionIntent.send();
        play(() -> playing("Amazing Grace - G"));
        // from the cache this time
        assertEquals(1, server.requestCount("POST", "/services/v2/attachments/7003/open"));

        // eject stops and clears
        shadowOf(activity).clickMenuItem(R.id.plan_detail_eject);
        play(() -> notification() == null);
        assertFalse(player.isPlaying());
        assertNull(ReflectionHelpers.getField(player, "currentPlayListItem"));
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
    }

    @Test
    public void thePlayerScreenDownloadsKeepsLoopPointsAndPassesBySkippedItemsToTheVideo() throws Exception {
        openPlan(PLAN);
        shadowOf(activity).clickMenuItem(R.id.plan_detail_audio);
        play(() -> playing("Amazing Grace - G"));
        activity.findViewById(R.id.now_playing_section).performClick();
        Activity screen = Robolectric.buildActivity(AudioPlayerActivity.class, started(AudioPlayerActivity.class)).setup().get();
        play(() -> row(screen, "Be Thou My Vision - Video") != null);

        // loop from 3 s to 7 s
        screen.findViewById(R.id.loop).performClick();
        drag(screen.findViewById(R.id.start_loop_seek_bar), 3000);
        drag(screen.findViewById(R.id.end_loop_seek_bar), 7000);
        play(() -> stored("7003", "loop_start") == 3000 && stored("7003", "loop_end") == 7000);

        // download one
        row(screen, "Be Thou My Vision - Rehearsal").findViewById(R.id.audio_file_download).performClick();
        play(() -> server.requestCount("/files/attachments/7005/Be%20Thou%20My%20Vision%20-%20Rehearsal.wav") == 1);

        // skip the rehearsal mix: kept here and on the server
        swipeLeft(row(screen, "Be Thou My Vision - Rehearsal"));
        play(() -> stored("7005", "skip") == 1 && !server.resources("SkippedAttachment").isEmpty());
        JsonObject skipped = server.resources("SkippedAttachment").get(0);
        assertEquals("7005", skipped.getAsJsonObject("relationships").getAsJsonObject("attachment").get("id").getAsString());
        assertTrue(skipped.getAsJsonObject("attributes").get("skipped").getAsBoolean());

        // next passes it by to the video, which opens in the video player
        screen.findViewById(R.id.skip_next).performClick();
        Intent video = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(YouTubePlayerActivity.class.getName(), video.getComponent().getClassName());
        Attachment attachment = video.getParcelableExtra("attachment");
        assertEquals("bTmV2q8Xc4E", Uri.parse(attachment.getUrl()).getQueryParameter("v"));
        Activity videoPlayer = Robolectric.buildActivity(YouTubePlayerActivity.class, video).setup().get();
        assertEquals("Be Thou My Vision - Video", ((TextView) videoPlayer.findViewById(R.id.title)).getText().toString());

        // previous passes it by too, back to the first item with its loop
        screen.findViewById(R.id.skip_previous).performClick();
        play(() -> playing("Amazing Grace - G"));
        assertEquals(3000, player.getStartLoop());
        assertEquals(7000, player.getEndLoop());
    }

    @Test
    public void aRehearsalMixThePersonMayNotSeeAsksBeforeItIsDownloadedOrPlayed() throws Exception {
        // plan 4001's one audio file is for another attachment type: listed for an editor, skipped
        openPlan(4001);
        // the audio item is enabled once the plan's audio files are counted
        Fragment planDetail = activity.getSupportFragmentManager().findFragmentByTag(PlanDetailFragment.TAG);
        waitUntil(() -> (int) ReflectionHelpers.getField(planDetail, "planAudioFileCount") == 1);
        shadowOf(activity).clickMenuItem(R.id.plan_detail_audio);
        Activity screen = Robolectric.buildActivity(AudioPlayerActivity.class, started(AudioPlayerActivity.class)).setup().get();
        play(() -> row(screen, "Holy Holy Holy - Rehearsal") != null);
        swipeLeft(row(screen, "Holy Holy Holy - Rehearsal"));
        play(() -> stored("7011", "skip") == 0);

        row(screen, "Holy Holy Holy - Rehearsal").findViewById(R.id.audio_file_download).performClick();
        play(() -> dialog("Download audio") != null);
        dialog("Download audio").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        row(screen, "Holy Holy Holy - Rehearsal").performClick();
        play(() -> dialog("Play audio") != null);
        assertEquals(0, server.requestCount("POST", "/services/v2/attachments/7011/open"));
        dialog("Play audio").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        play(() -> playing("Holy, Holy, Holy - D"));
        assertEquals(1, server.requestCount("POST", "/services/v2/attachments/7011/open"));
    }

    @Test
    public void thePageViewsAudioItemPlaysItsAudioAndThePlayerScreenDownloadsShowsArtAndKeepsTheVolume() throws Exception {
        openPlan(PLAN);
        Activity pages = Robolectric.buildActivity(PageViewActivity.class,
                PageViewActivity.createViewFromPlanIntent(true, SERVICE_TYPE, PLAN, 5002, context)).setup().get();
        // the audio item is enabled once the shown item's audio files are counted
        Fragment pageView = ((FragmentActivity) pages).getSupportFragmentManager().findFragmentByTag(PageViewFragment.TAG);
        waitUntil(() -> (int) ReflectionHelpers.getField(pageView, "planItemAudioFileCount") == 1);
        shadowOf(pages).clickMenuItem(R.id.show_audio_player);
        play(() -> playing("Amazing Grace - G"));

        // download all from the player screen; the cached files are listed with their expiry
        pages.findViewById(R.id.now_playing_section).performClick();
        Activity screen = Robolectric.buildActivity(AudioPlayerActivity.class, started(AudioPlayerActivity.class)).setup().get();
        play(() -> row(screen, "Be Thou My Vision - Rehearsal") != null);
        // the files not downloaded yet; the first one is being cached as it streams
        shadowOf(screen).clickMenuItem(R.id.download_audio_files);
        play(() -> dialog("Download 1 audio files?") != null);
        dialog("Download 1 audio files?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        play(() -> server.requestCount("/files/attachments/7003/Amazing%20Grace.wav") == 2
                && server.requestCount("/files/attachments/7005/Be%20Thou%20My%20Vision%20-%20Rehearsal.wav") == 1);

        // no picture in the file: the placeholder shows in the playlist and on the lock screen
        Bitmap placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_album_black_48px);
        ImageView art = row(screen, "Amazing Grace").findViewById(R.id.album_art);
        play(() -> art.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) art.getDrawable()).getBitmap().sameAs(placeholder)
                && placeholder.sameAs(metadata().getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)));

        // the volume set there is the one the player screen shows next time
        screen.findViewById(R.id.volume_plus).performClick();
        Activity again = Robolectric.buildActivity(AudioPlayerActivity.class, AudioPlayerActivity.createIntent(context)).setup().get();
        play(() -> ((SeekBar) again.findViewById(R.id.volumeSeekBar)).getProgress() == 1);

        awaitBackgroundWork();
        Activity cached = Robolectric.buildActivity(CachedAudioFilesActivity.class).setup().get();
        waitUntil(() -> ((ListView) cached.findViewById(android.R.id.list)).getChildCount() == 2);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        String planFilesExpire = day.format(Date.from(Instant.parse(attribute("Plan", PLAN, "files_expire_at"))));
        String inAWeek = day.format(Date.from(Instant.now().plus(7, ChronoUnit.DAYS)));
        assertEquals(Arrays.asList("Amazing Grace.wav", planFilesExpire, "Be Thou My Vision - Rehearsal.wav", inAWeek),
                texts(cached, android.R.id.list).stream().filter(t -> !t.endsWith("B")).collect(Collectors.toList()));
    }

    private void openPlan(int plan) throws InterruptedException {
        // the device's storage, where the app caches audio files
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startApp("tok-maria");
        activity.showPlanDetailFragment(SERVICE_TYPE, plan, true, "", "Sunday Morning");
        waitUntil(() -> finished("com.elrinix.musicstand.services.PLAN_WORK"));
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                player = (BaseAudioPlayerService) ((ILocalBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        AudioPlayerUtils.bindToAudioPlayerService(context, connection);
        waitUntil(() -> player != null);
    }

    /**
     * Runs the main thread, the player's clock and the app's work until the condition holds (at
     * most 30 s); hands the service the intents the system would deliver to it
     */
    private void play(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Intent intent; (intent = shadowOf((Application) context).getNextStartedService()) != null; ) {
                player.onStartCommand(intent, 0, 1);
            }
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("still waiting after 30 s", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** The last screen the app started, which must be of this class */
    private Intent started(Class<? extends Activity> screen) {
        Intent last = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(screen.getName(), last.getComponent().getClassName());
        return last;
    }

    /** The texts of the text views under the view with this id, in screen order */
    private static List<String> texts(Activity screen, int id) {
        List<String> texts = new ArrayList<>();
        collect(screen.findViewById(id), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The shown dialog with this title, or null */
    private static AlertDialog dialog(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                && title.equals(((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString())
                ? (AlertDialog) dialog : null;
    }

    /** The playlist row on the player screen that shows this file name */
    private static View row(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.audioFileList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.filename);
            if (title != null && name.equals(title.getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.item_content_container);
            }
        }
        return null;
    }

    /** A finger moving the seek bar's thumb to the value and letting go */
    private static void drag(SeekBar bar, int to) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(to);
        listener.onProgressChanged(bar, to, true);
        listener.onStopTrackingTouch(bar);
    }

    /** A finger sliding the row to the left, as far as it goes */
    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        for (int x = 280; x >= 0; x -= 20) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 10, 0));
    }

    /** A column of the stored playlist row for this attachment */
    private int stored(String attachmentId, String column) {
        try (Cursor cursor = context.getContentResolver().query(PCOContentProvider.AudioPlayListItems.CONTENT_URI,
                null, "attachment_id=? AND deleted_ind='N'", new String[] {attachmentId}, null)) {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow(column)) : -2;
        }
    }

    private boolean playing(String title) {
        MediaMetadataCompat metadata = metadata();
        return player.isPlaying() && metadata != null && title.equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
    }

    /** Paused in the file, not at its end */
    private boolean paused(String title) {
        return state() == PlaybackStateCompat.STATE_PAUSED && title.equals(metadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
                && player.isMediaPlayerPrepared() && player.getCurrentPosition() < player.getDuration();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
    }

    /** What the media session tells the system (lock screen, car, headset) */
    private MediaMetadataCompat metadata() {
        return ReflectionHelpers.getField(session(), "mMetadata");
    }

    private int state() {
        return ((PlaybackStateCompat) ReflectionHelpers.getField(session(), "mPlaybackState")).getState();
    }

    private Object session() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mediaSession"), "mImpl");
    }
}
