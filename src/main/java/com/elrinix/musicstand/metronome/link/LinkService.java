/*
 * Runs a bound service that owns one Link session through LinkHelper, creating and tearing it down
 * as the Link preferences change, and shows a foreground notification while a session exists.
 * Preference values are cached in fields at creation and compared on each change, so only real
 * transitions act. Work that switches the helper's enabled and start/stop sync state is queued on
 * one single-thread executor and runs in submission order. A Handler polls the session every 100
 * ms and pushes changed values to listeners, which register through the service handed out by
 * LocalBinder.
 */
package com.elrinix.musicstand.metronome.link;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.elrinix.metronome.linkintegration.LinkHelper;
import com.elrinix.musicstand.R;
import com.elrinix.musicstand.metronome.sync.SyncSettingsActivity;
import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import androidx.lifecycle.LifecycleService;

public class LinkService extends LifecycleService implements LinkServiceInterface
{
    /**
     * The same binder is returned to every client; its getService hands back this instance, so
     * clients call the interface methods in-process.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Replaced by each enableLink and set to null by disableLink; reads here are guarded by
     * linkManagerCreated or isLinkActive, so it is not touched while no manager exists.
     */
    private LinkHelper linkHelper;

    private LinkSettingsHelper linkSettingsHelper;

    /**
     * These four flags mirror the stored preferences and are compared against them in the process
     * methods, so repeated change events with the same value do nothing.
     */
    private boolean linkEnabled;

    private boolean linkLeaderEnabled;

    private boolean linkStartStopSyncEnabled;

    private boolean linkPauseOnSongChangeEnabled;

    /**
     * True only from a successful createLinkManager until the next disableLink.
     */
    private boolean linkManagerCreated;

    /**
     * While true, playing-state changes are still recorded but not delivered, so a listener misses
     * a transition made during the pause (false to true while paused stays silent after unpausing
     * until playing flips again).
     */
    private boolean pausePlayingStateUpdates;

    /**
     * Created with the service, so it posts to the looper of the thread that constructed it; the
     * polling runnables run there.
     */
    private final Handler linkStatusHandler = new Handler();

    private List<LinkStatusListener> linkStatusListeners = new ArrayList<LinkStatusListener>();

    private List<LinkPlayingStateListener> linkPlayingStateListeners = new ArrayList<LinkPlayingStateListener>();

    private List<LinkTempoChangeListener> linkTempoChangeListeners = new ArrayList<LinkTempoChangeListener>();

    /**
     * Being single-threaded, a disable queued after an enable always runs after it, and start/stop
     * sync toggles land in the order they were requested.
     */
    private Executor linkExecutor = ExecutorProvider.getInstance().getNewSingleThreadExecutor();

    /**
     * Keeps its own helper reference so teardown can finish on the executor after the service has
     * cleared or replaced its field.
     */
    public static class LinkDisableRunnable implements Runnable
    {
        private LinkHelper linkHelper;

        public LinkDisableRunnable(LinkHelper linkHelper)
        {
            this.linkHelper = linkHelper;
        }

        @Override
        public void run()
        {
            // Sync and the session are turned off before the manager is deleted, and the reference
            // is dropped afterwards.
            linkHelper.enableStartStopSync(false);
            linkHelper.enable(false);
            linkHelper.deleteLinkManager();
            linkHelper = null;
        }
    }

    /**
     * Read only in enableLink for the starting tempo; when null the session starts at 120.
     */
    private LinkTempoProvider linkTempoProvider;

    /**
     * Cleared to stop polling; the tick already posted still runs once and then does not
     * reschedule.
     */
    private boolean checkLinkStatus;

    /**
     * Caches the last value of each field and notifies only when a new value differs, so a poll
     * that repeats the same values is silent. Fields start at false, 0 and 0.0, so a first poll
     * reporting zero peers fires no peer callback.
     */
    private LinkInformationListener linkInformationListener = new LinkInformationListener()
    {
        private boolean connected;

        private boolean enabled;

        private long numPeers;

        private double tempo;

        private boolean playing;

        public void isEnabled(boolean enabled)
        {
            if (this.enabled != enabled)
            {
                this.enabled = enabled;
                for (LinkStatusListener listener : linkStatusListeners)
                {
                    if (listener != null)
                    {
                        listener.onLinkEnabled(this.enabled);
                    }
                }
            }
        }

        public void numPeers(long numPeers)
        {
            if (this.numPeers != numPeers)
            {
                this.numPeers = numPeers;
                for (LinkStatusListener listener : linkStatusListeners)
                {
                    if (listener != null)
                    {
                        listener.onLinkNumPeersUpdated(this.numPeers);
                    }
                }
            }
        }

        public void tempo(double tempo)
        {
            if (this.tempo != tempo)
            {
                this.tempo = tempo;
                for (LinkTempoChangeListener listener : linkTempoChangeListeners)
                {
                    if (listener != null)
                    {
                        listener.onLinkTempoUpdated(this.tempo);
                    }
                }
            }
        }

        public void connected(boolean connected)
        {
            if (this.connected != connected)
            {
                this.connected = connected;
                for (LinkStatusListener listener : linkStatusListeners)
                {
                    if (listener != null)
                    {
                        listener.onLinkConnected(this.connected);
                    }
                }
            }
        }

        public void isPlaying(boolean playing)
        {
            if (this.playing != playing)
            {
                this.playing = playing;
                for (LinkPlayingStateListener listener : linkPlayingStateListeners)
                {
                    // The pause flag is checked per listener, but the new value is stored either
                    // way, which is why a change made during a pause is not replayed later.
                    if (listener != null && !pausePlayingStateUpdates)
                    {
                        listener.onLinkPlaying(this.playing);
                    }
                }
            }
        }

        // Replays the cached values to a newly added listener so it starts in step without waiting
        // for the next change.
        public void initializeStateListener(LinkStatusListener listener)
        {
            listener.onLinkConnected(this.connected);
            listener.onLinkEnabled(this.enabled);
            listener.onLinkNumPeersUpdated(this.numPeers);
        }

        public void initializeTempoChangeListener(LinkTempoChangeListener listener)
        {
            if (listener != null)
            {
                listener.onLinkTempoUpdated(this.tempo);
            }
        }

        public void initializePlayingStateListener(LinkPlayingStateListener listener)
        {
            if (listener != null)
            {
                listener.onLinkPlaying(this.playing);
            }
        }
    };

    /**
     * Dispatches by key; keys other than the four Link settings are ignored.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s)
        {
            if (linkSettingsHelper.getLinkEnabledKey().equals(s))
            {
                processLinkEnabledPreferenceChange();
            }
            else if (linkSettingsHelper.getLinkLeaderEnabledKey().equals(s))
            {
                processLinkLeaderEnabledPreferenceChange();
            }
            else if (linkSettingsHelper.getLinkStartStopSyncEnabledKey().equals(s))
            {
                processLinkStartStopSyncPreferenceChange();
            }
            else if (linkSettingsHelper.getLinkPauseOnSongChangeEnabledKey().equals(s))
            {
                processLinkPauseOnSongEnabledPreferenceChange();
            }
        }
    };

    /**
     * Enabling creates a session and then pushes the cached sync setting; disabling tears the
     * session down and also clears the stored leader setting.
     */
    private void processLinkEnabledPreferenceChange()
    {
        boolean linkEnabledSetting = linkSettingsHelper.getLinkEnabledSetting();
        if (this.linkEnabled != linkEnabledSetting)
        {
            this.linkEnabled = linkEnabledSetting;
            if (this.linkEnabled)
            {
                enableLink();
                setStartStopSyncEnabled(linkStartStopSyncEnabled);
            }
            else
            {
                disableLink();
                linkSettingsHelper.setLinkLeaderEnabledSetting(false);
            }
        }
    }

    /**
     * When leader turns off, the pause-on-song-change setting is cleared as well, since that
     * option is tied to leading.
     */
    private void processLinkLeaderEnabledPreferenceChange()
    {
        boolean linkLeaderEnabledSetting = linkSettingsHelper.getLinkLeaderEnabledSetting();
        if (linkLeaderEnabled != linkLeaderEnabledSetting)
        {
            this.linkLeaderEnabled = linkLeaderEnabledSetting;
            setLinkLeaderEnabled(this.linkLeaderEnabled);
            if (!this.linkLeaderEnabled)
            {
                linkSettingsHelper.setLinkPauseOnSongChangeEnabledSetting(false);
            }
        }
    }

    private void processLinkPauseOnSongEnabledPreferenceChange()
    {
        boolean linkPauseOnSongChangeEnabledSetting = linkSettingsHelper.getLinkPauseOnSongChangeEnabledSetting();
        if (linkPauseOnSongChangeEnabled != linkPauseOnSongChangeEnabledSetting)
        {
            this.linkPauseOnSongChangeEnabled = linkPauseOnSongChangeEnabledSetting;
            setLinkPauseOnSongChangeEnabled(this.linkPauseOnSongChangeEnabled);
        }
    }

    private void processLinkStartStopSyncPreferenceChange()
    {
        boolean linkStartStopSyncEnabledSetting = linkSettingsHelper.getLinkStartStopSyncEnabledSetting();
        if (linkStartStopSyncEnabled != linkStartStopSyncEnabledSetting)
        {
            this.linkStartStopSyncEnabled = linkStartStopSyncEnabledSetting;
            setStartStopSyncEnabled(this.linkStartStopSyncEnabled);
        }
    }

    public class LocalBinder extends Binder implements ILocalLinkServiceInterface
    {

        @Override
        public LinkServiceInterface getService()
        {
            return LinkService.this;
        }
    }

    /**
     * The super call lets LifecycleService dispatch its bind lifecycle event before the binder is
     * returned.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        super.onBind(intent);
        return mBinder;
    }

    /**
     * All four settings are read before enableLink so its queued runnable sees the stored sync
     * value; no client is bound yet, so the tempo provider is null and a new session starts at
     * 120.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        linkSettingsHelper = new LinkSettingsHelper(this);

        linkEnabled = linkSettingsHelper.getLinkEnabledSetting();
        linkLeaderEnabled = linkSettingsHelper.getLinkLeaderEnabledSetting();
        linkPauseOnSongChangeEnabled = linkSettingsHelper.getLinkPauseOnSongChangeEnabledSetting();
        linkStartStopSyncEnabled = linkSettingsHelper.getLinkStartStopSyncEnabledSetting();

        if (linkEnabled)
        {
            enableLink();
        }
        setLinkLeaderEnabled(linkLeaderEnabled);
        setStartStopSyncEnabled(linkStartStopSyncEnabled);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        settings.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    /**
     * disableLink only queues the teardown, so the session may still be closing on the executor
     * after this returns.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        disableLink();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        settings.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    /**
     * Returns 0 while no manager exists.
     */
    @Override
    public long getLinkManagerHandle()
    {
        if (linkManagerCreated)
        {
            return linkHelper.getLinkManagerHandle();
        }
        return 0;
    }

    /**
     * The manager is created on the calling thread, while enable and sync are queued on the
     * executor; the helper is captured in a final local so the runnable works on this instance
     * even if the field changes later. Polling and the notification start only when creation
     * succeeded.
     */
    public void enableLink()
    {
        linkHelper = new LinkHelper();
        double tempo = 120.0;
        if (linkTempoProvider != null)
        {
            tempo = linkTempoProvider.getTempo();
        }
        linkManagerCreated = linkHelper.createLinkManager(tempo);

        if (linkManagerCreated)
        {
            final LinkHelper helper = linkHelper;
            Runnable linkEnableRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    helper.enable(true);
                    helper.enableStartStopSync(linkStartStopSyncEnabled);
                }
            };
            linkExecutor.execute(linkEnableRunnable);

            startLinkStatusCheckThread();
            showNotification();
        }
    }

    /**
     * The helper goes to the disable runnable and the field is cleared at once; flags, polling and
     * foreground state are reset even when no helper existed, so a second call only repeats those
     * resets.
     */
    public void disableLink()
    {
        if (linkHelper != null)
        {
            linkExecutor.execute(new LinkDisableRunnable(linkHelper));
            linkHelper = null;
        }
        linkManagerCreated = false;
        stopLinkStatusCheckThread();
        cancelNotification();
    }

    /**
     * Returns 0 whenever no active session exists.
     */
    @Override
    public double getPhase(int numBeatsPerBar)
    {
        double phase = 0;
        if (isLinkActive())
        {
            phase = linkHelper.phase(numBeatsPerBar);
        }
        return phase;
    }

    private void startLinkStatusCheckThread()
    {
        checkLinkStatus = true;
        checkLinkStatus();
    }

    private void stopLinkStatusCheckThread()
    {
        checkLinkStatus = false;
    }

    // Polls the Link state every 100 ms while status checking is on.
    private void checkLinkStatus()
    {
        // The update runs before the flag is checked, so the last tick after stopping still
        // reports connected and enabled as false, because linkManagerCreated is already false by
        // then.
        updateLinkInformation();
        if (checkLinkStatus)
        {
            Runnable checkStatusRunnable = new Runnable()
            {
                public void run()
                {
                    checkLinkStatus();
                }
            };
            linkStatusHandler.postDelayed(checkStatusRunnable, 100);
        }
    }

    @Override
    public boolean isLinkActive()
    {
        // The short-circuit keeps the helper from being read when no manager exists.
        return (linkManagerCreated && linkHelper.isEnabled());
    }

    @Override
    public boolean isLinkLeaderEnabled()
    {
        return linkLeaderEnabled;
    }

    @Override
    public boolean isLinkPauseOnSongChangeEnabled()
    {
        return linkPauseOnSongChangeEnabled;
    }

    /**
     * Does nothing without an active session; otherwise the toggle is queued so it runs after
     * earlier enable or disable work.
     */
    public void setStartStopSyncEnabled(boolean enable)
    {
        if (isLinkActive())
        {
            final LinkHelper helper = linkHelper;
            if (enable)
            {
                Runnable linkEnableStartStopSync = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        helper.enableStartStopSync(true);
                    }
                };
                linkExecutor.execute(linkEnableStartStopSync);
            }
            else
            {
                Runnable linkDisableStartStopSync = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        helper.enableStartStopSync(false);
                    }
                };
                linkExecutor.execute(linkDisableStartStopSync);
            }
        }
    }

    private void setLinkLeaderEnabled(boolean linkLeaderEnabled)
    {
        this.linkLeaderEnabled = linkLeaderEnabled;
    }

    private void setLinkPauseOnSongChangeEnabled(boolean linkPauseOnSongChangeEnabled)
    {
        this.linkPauseOnSongChangeEnabled = linkPauseOnSongChangeEnabled;
    }

    /**
     * Within a tick, callbacks go in the order connected, enabled, peers, playing, tempo. With no
     * manager only connected and enabled are reset, so peers, playing and tempo keep their last
     * values.
     */
    private void updateLinkInformation()
    {
        if (linkManagerCreated)
        {
            boolean isEnabled = linkHelper.isEnabled();
            long numPeers = linkHelper.numPeers();
            boolean isPlaying = linkHelper.isPlaying();
            double tempo = linkHelper.tempo();

            // linkManagerCreated is always true in this branch, so connected reports true.
            this.linkInformationListener.connected(linkManagerCreated);
            this.linkInformationListener.isEnabled(isEnabled);
            this.linkInformationListener.numPeers(numPeers);
            this.linkInformationListener.isPlaying(isPlaying);
            this.linkInformationListener.tempo(tempo);
        }
        else
        {
            this.linkInformationListener.connected(false);
            this.linkInformationListener.isEnabled(false);
        }
    }

    /**
     * A listener already present is ignored; a new one receives the current playing value at once,
     * even while playing-state updates are paused.
     */
    @Override
    public void addLinkPlayingStateListener(LinkPlayingStateListener listener)
    {
        if (!linkPlayingStateListeners.contains(listener))
        {
            linkPlayingStateListeners.add(listener);
            linkInformationListener.initializePlayingStateListener(listener);
        }
    }

    @Override
    public void addLinkStatusListener(LinkStatusListener listener)
    {
        if (!linkStatusListeners.contains(listener))
        {
            linkStatusListeners.add(listener);
            linkInformationListener.initializeStateListener(listener);
        }
    }

    @Override
    public void addLinkTempoChangeListener(LinkTempoChangeListener listener)
    {
        if (!linkTempoChangeListeners.contains(listener))
        {
            linkTempoChangeListeners.add(listener);
            linkInformationListener.initializeTempoChangeListener(listener);
        }
    }

    @Override
    public void removeLinkPlayingStateListener(LinkPlayingStateListener listener)
    {
        linkPlayingStateListeners.remove(listener);
    }

    @Override
    public void removeLinkStatusListener(LinkStatusListener listener)
    {
        linkStatusListeners.remove(listener);
    }

    @Override
    public void removeLinkTempoChangeListener(LinkTempoChangeListener listener)
    {
        linkTempoChangeListeners.remove(listener);
    }

    /**
     * Consulted only on the next enableLink, so setting it does not change a running session's
     * tempo.
     */
    @Override
    public void setLinkTempoProvider(LinkTempoProvider provider)
    {
        this.linkTempoProvider = provider;
    }

    /**
     * Only a leader pushes tempo into the session; otherwise the call is dropped without effect.
     */
    @Override
    public void setTempo(double tempo)
    {
        if (isLinkActive() && isLinkLeaderEnabled())
        {
            linkHelper.setTempo(tempo);
        }
    }

    @Override
    public void setIsPlaying(boolean isPlaying)
    {
        if (isLinkActive() && isLinkLeaderEnabled())
        {
            linkHelper.setIsPlaying(isPlaying);
        }
    }

    @Override
    public void setPausePlayingStateUpdates(boolean pause)
    {
        this.pausePlayingStateUpdates = pause;
    }

    /**
     * Passing true also removes the notification shown by showNotification.
     */
    protected void cancelNotification()
    {
        stopForeground(true);
    }

    /**
     * Tapping the notification or its settings action opens the sync settings; the other action
     * broadcasts DISABLE_LINK_ACTION to LinkBroadcastReceiver. Both use request code 0, but one is
     * an activity and one a broadcast PendingIntent, so they stay distinct.
     */
    private void showNotification()
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "metronome_notification_channel_id");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, SyncSettingsActivity.createIntent(this), AndroidRuntimeUtils.getPendingIntentImmutableFlag());

        Intent disableIntent = new Intent(this, LinkBroadcastReceiver.class);
        disableIntent.setAction("DISABLE_LINK_ACTION");
        PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, disableIntent, AndroidRuntimeUtils.getPendingIntentImmutableFlag());

        builder.setSmallIcon(R.drawable.ic_metronome_sync_foreground_notification_24dp)
                .setPriority(-1)
                .setWhen(0)
                .setOngoing(true)
                .setContentTitle(getResources().getString(R.string.metronome_sync_notification_title_text))
                .setContentText(getResources().getString(R.string.metronome_sync_notification_text))
                .setContentIntent(contentIntent)
                .addAction(0, this.getString(R.string.metronome_sync_notification_settings_action_text), contentIntent)
                .addAction(0, this.getString(R.string.link_disable_action_text), deleteIntent)
                .build();

        // The same id 210 is used for every start, so repeated enableLink calls replace the
        // notification instead of adding one.
        this.startForeground(210, builder.build());
    }
}
