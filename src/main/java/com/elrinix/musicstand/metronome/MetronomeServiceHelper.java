/*
 * Runs metronome persistence off the main thread: local per-arrangement settings go to the disk
 * executor, and arrangement updates go to the network executor. A successful server update stores
 * the returned arrangement and then queues deletion of the local settings for it, so edits stay
 * local only until the server accepts them. Failures show a short toast posted to the main thread,
 * because Toast needs a thread with a Looper.
 */
package com.elrinix.musicstand.metronome;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.persistence.metronome.MetronomeSettings;
import com.elrinix.musicstand.persistence.metronome.MetronomeSettingsDataHelper;
import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.songs.Arrangement;

public class MetronomeServiceHelper {

    private static final String TAG = MetronomeServiceHelper.class.getSimpleName();

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever executor thread
     * posts them.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private final ExecutorProvider executorProvider;

    public MetronomeServiceHelper(ExecutorProvider executorProvider) {
        this.executorProvider = executorProvider;
    }

    /**
     * Queues the delete on the disk executor and returns at once; no result or error is reported
     * back to the caller.
     */
    public void deleteArrangementMetronomeSettings(final int organizationId, final int personId, final int songId, final int arrangementId, final MetronomeSettingsDataHelper metronomeSettingsDataHelper, final Context context) {
        executorProvider.getDiskIOExecutor().execute(new Runnable() {
            @Override
            public void run() {
                metronomeSettingsDataHelper.deleteMetronomeSettings(organizationId, personId, songId, arrangementId, context);
            }
        });
    }

    public void saveArrangementMetronomeSettings(final int organizationId, final int personId, final Arrangement arrangement, final MetronomeSettingsDataHelper metronomeSettingsDataHelper, final Context context) {
        executorProvider.getDiskIOExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Only the modified bpm and meter are copied. The settings are keyed by
                // organization, person, song and arrangement ids.
                MetronomeSettings settings = new MetronomeSettings();
                settings.setBpm(arrangement.getModifiedBpm());
                settings.setMeter(arrangement.getModifiedMeter());
                metronomeSettingsDataHelper.saveMetronomeSettings(organizationId, personId, arrangement.getSongId(), arrangement.getId(), settings, context);
            }
        });
    }

    public void saveArrangementToServer(final int organizationId, final int personId, final Arrangement modifiedArrangement, final SongsApi songsApi, final ArrangementsDataHelper arrangementsDataHelper, final MetronomeSettingsDataHelper metronomeSettingsDataHelper, final Context context) {
        executorProvider.getNetworkIOExecutor().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    ApiResponseWrapper<Arrangement> response = songsApi.updateArrangementMetronomeInfo(context, modifiedArrangement);
                    // A non-success code shows the error toast. A success with null data or no
                    // arrangements helper does nothing further and leaves the local settings in
                    // place.
                    if (ApiUtils.getInstance().apiCallSuccessful(response.responseCode)) {
                        if (response.responseData != null && arrangementsDataHelper != null) {
                            arrangementsDataHelper.saveArrangement(response.responseData, false, false, false, context);
                            // Runs after the server copy is saved and hands the delete from this
                            // network thread to the disk executor.
                            deleteArrangementMetronomeSettings(organizationId, personId, modifiedArrangement.getSongId(), modifiedArrangement.getId(), metronomeSettingsDataHelper, context);
                        }
                    } else {
                        MetronomeServiceHelper.this.handleUpdateArrangementError(context);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error updating arrangement: " + e);
                    MetronomeServiceHelper.this.handleUpdateArrangementError(context);
                }
            }
        });
    }

    private void handleUpdateArrangementError(final Context context) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,
                        context.getResources().getString(R.string.metronome_unable_to_save_arrangement_message), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
