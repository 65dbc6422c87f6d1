/*
 * Runs a bound and started Android service that owns one metronome, built by a subclass, and keeps
 * it in step with the current arrangement, a Link session and user preferences. Arrangement
 * changes arrive through LiveData observed against the service's own lifecycle. Link events arrive
 * after binding to LinkService. Each change of play state, tempo, meter or option is pushed to
 * every registered MetronomeServiceCallbacks. Per-arrangement tempo and meter overrides are saved
 * locally, cleared, or sent to the server through MetronomeServiceHelper. While the metronome
 * plays with no metronome UI showing, the service runs in the foreground with an ongoing
 * notification.
 */
package com.elrinix.musicstand.metronome;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.metronome.link.ILocalLinkServiceInterface;
import com.elrinix.musicstand.metronome.link.LinkPlayingStateListener;
import com.elrinix.musicstand.metronome.link.LinkService;
import com.elrinix.musicstand.metronome.link.LinkServiceInterface;
import com.elrinix.musicstand.metronome.link.LinkSettingsHelper;
import com.elrinix.musicstand.metronome.link.LinkStatusListener;
import com.elrinix.musicstand.metronome.link.LinkTempoChangeListener;
import com.elrinix.musicstand.metronome.link.LinkTempoProvider;
import com.elrinix.musicstand.metronome.ui.MetronomeActivity;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.currentvalues.CurrentValuesDataHelper;
import com.elrinix.musicstand.persistence.currentvalues.livedata.CurrentArrangementLiveData;
import com.elrinix.musicstand.persistence.metronome.MetronomeSettingsDataHelper;
import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.pco.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the sound engine through createMetronome; every public operation here does
 * nothing, or returns a default, while that metronome is null.
 */
public abstract class BaseMetronomeService extends LifecycleService implements MetronomeServiceInterface,
    LinkTempoProvider, LinkPlayingStateListener, LinkTempoChangeListener, LinkStatusListener {

  private String TAG = BaseMetronomeService.class.getSimpleName();

  private NoisyAudioStreamReceiver noisyAudioStreamReceiver = new NoisyAudioStreamReceiver();

  /**
   * The two UI flags decide whether pause and the hide callbacks show or remove the foreground
   * notification.
   */
  private boolean fullUIShowing;

  private boolean smallUIShowing;

  protected MetronomeInterface metronome;

  private LinkServiceInterface linkServiceInterface;

  /**
   * Set in onServiceConnected and cleared on disconnect. Calls that change Link state from bind,
   * unbind and destroy check this flag first.
   */
  private boolean linkServiceInterfaceBound;

  private LinkSettingsHelper linkSettingsHelper;

  protected SharedPreferences preferences;

  /**
   * Registration order is kept and duplicates are refused in addMetronomeServiceCallbacks. Every
   * loop below also skips null entries.
   */
  protected List<MetronomeServiceCallbacks> metronomeServiceCallbacksList = new ArrayList<>();


  /**
   * Hands clients the service instance itself, so only clients in the same process can use this
   * binder.
   */
  public class LocalBinder extends Binder implements ILocalMetronomeServiceBinder {
    @Override
    public MetronomeServiceInterface getService() {
      return BaseMetronomeService.this;
    }
  }

  // This is the object that receives interactions from clients
  private final IBinder mBinder = new LocalBinder();


  protected abstract MetronomeInterface createMetronome();

  /**
   * These helpers and the API are created when the service object is built, before onCreate, from
   * process-wide factory singletons.
   */
  private CurrentValuesDataHelper currentValuesDataHelper = MusicStandDataHelperFactory.getInstance().createCurrentValuesDataHelper();

  private ArrangementsDataHelper arrangementsDataHelper = SongsDataHelperFactory.getInstance().createArrangementsDataHelper();

  private SongsDataHelper songsDataHelper = SongsDataHelperFactory.getInstance().createSongsDataHelper();

  private OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();

  private PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();

  private MetronomeSettingsDataHelper metronomeSettingsDataHelper = MusicStandDataHelperFactory.getInstance().createMetronomeSettingsDataHelper();

  private MetronomeServiceHelper metronomeServiceHelper;

  private SongsApi songsApi = ApiFactory.getInstance().createSongsApi();

  /**
   * Holds the arrangement from the last non-empty LiveData value; null when there is none. Its
   * modified bpm and meter record the user's live overrides.
   */
  private Arrangement currentArrangement;

  @Override
  public void onCreate() {
    super.onCreate();

    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // The metronome is created before the LiveData observer and the Link binding are set up, so
    // both can reach it as soon as they fire.
    metronome = createMetronome();

    // The intentFilter field is declared further down, but field initializers run at construction,
    // so it is already set here.
    registerReceiver(noisyAudioStreamReceiver, intentFilter);

    metronomeServiceHelper = new MetronomeServiceHelper(ExecutorProvider.getInstance());

    CurrentArrangementLiveData currentArrangementLiveData = new CurrentArrangementLiveData(
        getApplicationContext(), currentValuesDataHelper, arrangementsDataHelper,
        songsDataHelper, metronomeSettingsDataHelper, organizationDataHelper, peopleDataHelper
    );
    // Observing with the service as lifecycle owner stops delivery once the service is destroyed,
    // so no manual removeObserver is needed.
    currentArrangementLiveData.observe(this, new Observer<Arrangement>() {
      @Override
      public void onChanged(Arrangement arrangement) {
        processArrangementChange(arrangement);
      }
    });

    linkSettingsHelper = new LinkSettingsHelper(this);

    PreferenceManager.getDefaultSharedPreferences(this)
        .registerOnSharedPreferenceChangeListener(preferenceChangeListener);

    Intent linkService = new Intent(this, LinkService.class);
    // The binding is asynchronous. Until onServiceConnected runs, linkServiceInterface is null and
    // the Link checks return false.
    bindService(linkService, linkServiceConnection, Context.BIND_AUTO_CREATE);

    BusProvider.getInstance().register(this);
  }

  /**
   * Picks the tempo and meter to apply and restarts playback only when the arrangement identity
   * changes. Example: an arrangement with bpm 15, null meter and modified bpm 0 is corrected to
   * 120 and "4/4", then plays at 120. With modified bpm 90 it plays at 90.
   */
  private void processArrangementChange(Arrangement arrangement) {
    // Stays true, forcing a restart, unless the same non-zero id arrives again or an empty value
    // follows an empty one.
    boolean arrangementIdChanged = true;
    if (arrangement != null && arrangement.getId() != 0) {
      if (currentArrangement != null && currentArrangement.getId() == arrangement.getId()) {
        arrangementIdChanged = false;
      }
      currentArrangement = arrangement;
      // Tempos outside 20 to 999 are replaced on the arrangement object itself, so later
      // comparisons against getBpm see 120.
      if(currentArrangement.getBpm() < 20.0F || currentArrangement.getBpm() > 999.0F) {
        currentArrangement.setBpm(120f);
      }
      if(currentArrangement.getMeter() == null || currentArrangement.getMeter().equals("")) {
        currentArrangement.setMeter("4/4");
      }
      // A modified bpm of 0 or less means no override, so the original bpm is used.
      setBeatsPerMinuteInternal(currentArrangement.getModifiedBpm() > 0 ? currentArrangement.getModifiedBpm() : currentArrangement.getBpm());
      setMeterInternal(currentArrangement.getModifiedMeter() == null ? currentArrangement.getMeter() : currentArrangement.getModifiedMeter());
    } else {
      // Treats null and id 0 alike. Clearing an arrangement that was already cleared counts as no
      // change, so playback is not restarted.
      if (currentArrangement == null) {
        arrangementIdChanged = false;
      }
      currentArrangement = null;
      setBeatsPerMinuteInternal(120f);
      setMeterInternal("4/4");
    }
    if (arrangementIdChanged) {
      restartMetronome();
      // When this device leads a Link session configured to pause on song change, playback stops
      // right after the restart.
      if (shouldPauseMetronome()) {
        pause();
      }
    }
  }

  private boolean shouldPauseMetronome() {
    // Every condition must hold, and a null interface (Link not yet bound) always means no pause.
    return linkServiceInterface != null && linkServiceInterface.isLinkActive() && linkServiceInterface.isLinkLeaderEnabled() && linkServiceInterface.isLinkPauseOnSongChangeEnabled();
  }

  private void restartMetronome() {
    // Restarts only a playing metronome. A paused one simply picks up the new settings on its next
    // play.
    if (metronome != null && isPlaying()) {
      metronome.restartMetronome();
    }
  }


  private ServiceConnection linkServiceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder service) {
      // The cast requires LinkService to run in this process and return its local binder.
      ILocalLinkServiceInterface binder = (ILocalLinkServiceInterface) service;
      linkServiceInterface = binder.getService();
      // Registers this service as tempo source and as listener for playing state, tempo and
      // status. onDestroy undoes each of these in turn.
      linkServiceInterface.setLinkTempoProvider(BaseMetronomeService.this);
      linkServiceInterface.addLinkPlayingStateListener(BaseMetronomeService.this);
      linkServiceInterface.addLinkTempoChangeListener(BaseMetronomeService.this);
      linkServiceInterface.addLinkStatusListener(BaseMetronomeService.this);
      // The metronome is normally set by now because onCreate creates it before binding. The check
      // covers the window after onDestroy clears it.
      if (metronome != null) {
        metronome.setLinkServiceInterface(linkServiceInterface);
      }
      linkServiceInterfaceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      // Only the flag is cleared. The field keeps the old reference, so isLinkEnabled and
      // shouldPauseMetronome still query it.
      linkServiceInterfaceBound = false;
    }
  };


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    // Actions come from start intents, for example notification or media buttons. Unknown actions
    // and null intents, which START_STICKY restarts deliver, are ignored.
    if (intent != null && intent.getAction() != null) {
      if (intent.getAction().equals("com.elrinix.musicstand.metronome.ACTION_TOGGLE_PLAY_PAUSE")) {
        togglePlayPause(intent);
      } else if (intent.getAction().equals("com.elrinix.musicstand.metronome.PAUSE")) {
        pause();
      }
    }
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    super.onBind(intent);
    // With a client bound again, Link playing-state updates are resumed.
    if (linkServiceInterfaceBound) {
      linkServiceInterface.setPausePlayingStateUpdates(false);
    }
    return mBinder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    if (linkServiceInterfaceBound) {
      // Updates are paused only when the last client leaves while stopped, so a playing metronome
      // keeps following Link. Returning true makes the system call onRebind for later binds.
      if (!isPlaying()) {
        linkServiceInterface.setPausePlayingStateUpdates(true);
      }
    }
    return true;
  }

  @Override
  public void onRebind(Intent intent) {
    if (linkServiceInterfaceBound) {
      linkServiceInterface.setPausePlayingStateUpdates(false);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The metronome is stopped and detached from Link before the Link listeners are removed and
    // the service unbound below.
    if (metronome != null) {
      metronome.stop();
      metronome.setLinkServiceInterface(null);
      metronome = null;
    }
    unregisterReceiver(noisyAudioStreamReceiver);
    PreferenceManager.getDefaultSharedPreferences(this)
        .unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

    // Skips the Link cleanup if the connection never completed or was lost, since unbindService
    // would then act on a dropped binding.
    if (linkServiceInterfaceBound) {
      linkServiceInterface.setLinkTempoProvider(null);
      linkServiceInterface.removeLinkPlayingStateListener(this);
      linkServiceInterface.removeLinkTempoChangeListener(this);
      linkServiceInterface.removeLinkStatusListener(this);
      unbindService(linkServiceConnection);
    }
    BusProvider.getInstance().unregister(this);
  }

  @Override
  public double getTempo() {
    // Reports 0 to Link once the metronome has been released in onDestroy.
    if (metronome != null) {
      return metronome.getBpm();
    } else {
      return 0;
    }
  }

  /**
   * SharedPreferences holds its listeners weakly, so this field keeps the listener alive for the
   * life of the service.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // Only the Link enabled and Link delay keys matter; every other preference change is
      // ignored.
      if (linkSettingsHelper.getLinkEnabledKey().equals(key)) {
        processLinkEnabledPreferenceChange();
      } else if (linkSettingsHelper.getLinkDelayKey().equals(key)) {
        processLinkDelayPreferenceChange();
      }
    }
  };

  private void processLinkDelayPreferenceChange() {
    if (metronome != null) {
      // Passes the new delay setting straight to the metronome, which applies it to its Link
      // timing.
      metronome.onLinkDelayUpdated(linkSettingsHelper.getLinkDelaySetting());
    }
  }

  private void processLinkEnabledPreferenceChange() {
    // Turning Link on or off always stops playback first.
    pause();
    // After Link is turned off, clients get the metronome's own bpm so displays stop showing the
    // session tempo.
    if (!linkSettingsHelper.getLinkEnabledSetting()) {
      for (MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
        if (metronomeServiceCallbacks != null) {
          if (metronome != null) {
            metronomeServiceCallbacks.onMetronomeBpmUpdated(metronome.getBpm());
          }
        }
      }
    }
  }


  @Override
  public void onLinkPlaying(boolean isPlaying) {
    // A Link session's start and stop drive local playback, including the callback fan-out and
    // notification handling in play and pause.
    if (isPlaying) {
      play();
    } else {
      pause();
    }
  }


  @Override
  public void onLinkEnabled(boolean isEnabled) {}

  @Override
  public void onLinkConnected(boolean isConnected) {}


  @Override
  public void onLinkTempoUpdated(double bpm) {
    // Clients see the Link tempo only while the session is active. Otherwise their display keeps
    // the local bpm.
    if (isLinkEnabled()) {
      for (MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
        if (metronomeServiceCallbacks != null) {
          metronomeServiceCallbacks.onMetronomeBpmUpdated(bpm);
        }
      }
    }
    // Kept even before the session is active: Link reports its tempo only when it changes, and
    // its first report usually comes before the enable has run.
    if (metronome != null) {
      metronome.onLinkTempoUpdated(bpm);
    }
  }

  private boolean isLinkEnabled() {
    // Means the Link session is active, not merely that the preference is switched on.
    return linkServiceInterface != null && linkServiceInterface.isLinkActive();
  }

  @Override
  public void onLinkNumPeersUpdated(long numPeers) {}


  @Override
  public boolean isAccentBeat(int beat) {
    if (metronome != null) {
      return metronome.isAccentBeat(beat);
    }
    return false;
  }

  @Override
  public boolean isMetronomePlaying() {
    return isPlaying();
  }

  private boolean isPlaying() {
    if (metronome != null) {
      return metronome.isPlaying();
    }
    return false;
  }

  @Override
  public void addMetronomeServiceCallbacks(MetronomeServiceCallbacks metronomeServiceCallbacks) {
    // Adding a callback already in the list does not register it twice, but it still receives the
    // full state replay below.
    if (metronomeServiceCallbacks != null) {
      if (!metronomeServiceCallbacksList.contains(metronomeServiceCallbacks)) {
        metronomeServiceCallbacksList.add(metronomeServiceCallbacks);
      }
    }
    // A callback added before the metronome exists is stored but gets no initial state.
    if (metronomeServiceCallbacks != null && metronome != null) {
      if (isPlaying()) {
        metronomeServiceCallbacks.onMetronomePlaying();
      } else {
        metronomeServiceCallbacks.onMetronomePaused();
      }
      // Reports the Link tempo while a session is active, matching what tempo updates report
      // later.
      metronomeServiceCallbacks.onMetronomeBpmUpdated(isLinkEnabled() ? metronome.getLinkBpm() : metronome.getBpm());
      metronomeServiceCallbacks.onMetronomeMeterUpdated(metronome.getMeter());
      metronomeServiceCallbacks.onMetronomeBeatsPerMeasureUpdated(metronome.getBeatsPerMeasure());
      metronomeServiceCallbacks.onMetronomeSoundTypeUpdated(metronome.getSoundType());
      metronomeServiceCallbacks.onMetronomeTwoXEnabled(metronome.isTwoX());
      metronomeServiceCallbacks.onMetronomeSixteenthsEnabled(metronome.isSixteenths());
      metronomeServiceCallbacks.onMetronomeAccentDownbeatsEnabled(metronome.isAccentDownbeats());
      metronomeServiceCallbacks.onMetronomeVolumeUpdated(metronome.getMetronomeVolume());
      metronomeServiceCallbacks.onMediaPlayerVolumeUpdated(MediaUtils.getMediaPlayerVolumeSetting(BaseMetronomeService.this));
      // Also sends the modified flag for the current arrangement, which reaches every registered
      // callback, not only the new one.
      checkModifiedArrangement();
    }
  }

  @Override
  public void removeMetronomeServiceCallbacks(MetronomeServiceCallbacks metronomeServiceCallbacks) {
    // Removing a callback that is not registered leaves the list unchanged.
    metronomeServiceCallbacksList.remove(metronomeServiceCallbacks);
  }

  @Override
  public void stopMetronome() {
    // Stops the service only as a started service; it keeps running while clients stay bound.
    stopSelf();
  }

  @Override
  public void setMeter(String meter) {
    // The meter is applied first so the arrangement's modified meter is current when the settings
    // are saved.
    setMeterInternal(meter);
    saveCurrentArrangementMetronomeSettings();
  }

  private void setMeterInternal(String meter) {
    if (metronome != null) {
      // Clients are told only when the metronome accepts the meter. updateModifiedArrangementMeter
      // below still records the raw argument either way.
      if (metronome.setMeter(meter)) {
        for (MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
          if (metronomeServiceCallbacks != null) {
            metronomeServiceCallbacks.onMetronomeMeterUpdated(metronome.getMeter());
            metronomeServiceCallbacks.onMetronomeBeatsPerMeasureUpdated(metronome.getBeatsPerMeasure());
          }
        }
      }
      updateModifiedArrangementMeter(meter);
    }

  }


  @Override
  public void setSoundType(int soundType) {
    if (metronome != null) {
      if (metronome.setSoundType(soundType)) {
        for (MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
          if (metronomeServiceCallbacks != null) {
            metronomeServiceCallbacks.onMetronomeSoundTypeUpdated(metronome.getSoundType());
          }
        }
      }
    }
  }

  @Override
  public void resetArrangement() {
    // Applying the original bpm and meter resets the modified values to match, and the stored
    // override for this arrangement is deleted.
    if (currentArrangement != null) {
      setBeatsPerMinuteInternal(currentArrangement.getBpm());
      setMeterInternal(currentArrangement.getMeter());
      metronomeServiceHelper.deleteArrangementMetronomeSettings(
          organizationDataHelper.getCurrentOrganizationId(getApplicationContext()),
          peopleDataHelper.getCurrentPersonId(getApplicationContext()),
          currentArrangement.getSongId(),
          currentArrangement.getId(),
          metronomeSettingsDataHelper, getApplicationContext()
      );
    }
  }

  @Override
  public void saveArrangement() {
    if (currentArrangement != null) {
      // Sends a new Arrangement carrying only ids and the modified bpm and meter as its base
      // values, so the server gets the user's overrides as the arrangement's tempo and meter.
      Arrangement arrangement = new Arrangement();
      arrangement.setBpm(currentArrangement.getModifiedBpm());
      arrangement.setMeter(currentArrangement.getModifiedMeter());
      arrangement.setSongId(currentArrangement.getSongId());
      arrangement.setId(currentArrangement.getId());
      int organizationId = organizationDataHelper.getCurrentOrganizationId(getApplicationContext());
      int userId = peopleDataHelper.getCurrentPersonId(getApplicationContext());
      metronomeServiceHelper.saveArrangementToServer(organizationId, userId,
          arrangement, songsApi, arrangementsDataHelper, metronomeSettingsDataHelper, getApplicationContext());
    }
  }

  @Override
  public void setMediaPlayerVolume(float volume) {
    // The volume is stored as a media player setting, but only while a metronome exists.
    if (metronome != null) {
      MediaUtils.setMediaPlayerVolumeSetting(BaseMetronomeService.this, volume);
    }
  }

  @Override
  public void setMetronomeVolume(float volume) {
    if (metronome != null) {
      metronome.setMetronomeVolume(volume);
    }
  }

  private void setBeatsPerMinuteInternal(float beatsPerMinute) {
    if (metronome != null) {
      // Clients are told only when the metronome accepts the new bpm. The modified bpm takes the
      // metronome's resulting value even when it is unchanged.
      if (metronome.setBpm(beatsPerMinute)) {
        for (MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
          if (metronomeServiceCallbacks != null) {
            metronomeServiceCallbacks.onMetronomeBpmUpdated(isLinkEnabled() ? metronome.getLinkBpm() : metronome.getBpm());
          }
        }
      }
      updateModifiedArrangementBpm(metronome.getBpm());
    }
  }

  @Override
  public void setBeatsPerMinute(float beatsPerMinute) {
    setBeatsPerMinuteInternal(beatsPerMinute);
    saveCurrentArrangementMetronomeSettings();
  }

  /**
   * An override equal to the original is deleted rather than saved. Example: original 120 "4/4"
   * with modified 120 "4/4" clears the stored override, while modified 132 saves it.
   * TextUtils.equals treats two null meters as equal.
   */
  private void saveCurrentArrangementMetronomeSettings() {
    if(currentArrangement != null) {
      if (currentArrangement.getBpm() == currentArrangement.getModifiedBpm() && TextUtils.equals(currentArrangement.getMeter(), currentArrangement.getModifiedMeter())) {
        metronomeServiceHelper.deleteArrangementMetronomeSettings(
            organizationDataHelper.getCurrentOrganizationId(getApplicationContext()),
            peopleDataHelper.getCurrentPersonId(getApplicationContext()),
            currentArrangement.getSongId(),
            currentArrangement.getId(),
            metronomeSettingsDataHelper, getApplicationContext()
        );
      } else {
        metronomeServiceHelper.saveArrangementMetronomeSettings(
            organizationDataHelper.getCurrentOrganizationId(getApplicationContext()),
            peopleDataHelper.getCurrentPersonId(getApplicationContext()),
            currentArrangement,
            metronomeSettingsDataHelper, getApplicationContext()
        );
      }
    }
  }

  @Override
  public void runLatencyDetection() {
  }


  @Override
  public void bpmChangeStarted() {
  }

  @Override
  public void bpmChangeDone() {
    // Stepwise changes from increaseBpm and decreaseBpm only update memory; persistence waits for
    // this end-of-change signal or setBeatsPerMinute.
    saveCurrentArrangementMetronomeSettings();
  }

  @Override
  public void togglePlayPause() {
    if (metronome != null) {
      if (isPlaying()) {
        pause();
      } else {
        play();
      }
    }
  }

  /**
   * The metronome starts before callbacks are told, so listeners that query isMetronomePlaying
   * already see true.
   */
  private void play() {
    if (metronome != null) {
      metronome.play();
      for (MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
        if (metronomeServiceCallbacks != null) {
          metronomeServiceCallbacks.onMetronomePlaying();
        }
      }
    }
  }

  protected void togglePlayPauseFromKey() {
    // When no UI is visible and playback is about to start, the service goes foreground first so
    // it keeps playing without a screen.
    if (!smallUIShowing && !fullUIShowing && !isPlaying()) {
      showNotification();
    }
    togglePlayPause();
  }

  private void pause() {
    if (metronome != null) {
      metronome.pause();
      for (MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
        if (metronomeServiceCallbacks != null) {
          metronomeServiceCallbacks.onMetronomePaused();
        }
      }
    }
    // With a UI showing, the notification is removed. With none showing, the foreground
    // notification stays up after pausing.
    if (fullUIShowing || smallUIShowing) {
      cancelNotification();
    }
  }

  protected void pauseMetronome() {
    pause();
  }

  protected void fullMetronomeUIShowing() {
    fullUIShowing = true;
    cancelNotification();
  }

  protected void fullMetronomeUIHidden() {
    fullUIShowing = false;
    doNotificationCheck();
  }

  protected void smallMetronomeUIShowing() {
    smallUIShowing = true;
    cancelNotification();
  }

  protected void smallMetronomeUIHidden() {
    smallUIShowing = false;
    doNotificationCheck();
  }

  private void doNotificationCheck() {
    // Nothing happens while stopped, so hiding the UI of a paused metronome never posts a
    // notification.
    if (isPlaying()) {
      if (!fullUIShowing && !smallUIShowing) {
        showNotification();
      } else {
        cancelNotification();
      }
    }
  }

  @Override
  public void increaseBpm(boolean coarse) {
    if (metronome != null) {
      // The step size comes from coarse and is chosen by the metronome. Clients are told only when
      // it reports a change.
      if (metronome.increaseBpm(coarse)) {
        for (MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
          if (metronomeServiceCallbacks != null) {
            metronomeServiceCallbacks.onMetronomeBpmUpdated(isLinkEnabled() ? metronome.getLinkBpm() : metronome.getBpm());
          }
        }
      }
      updateModifiedArrangementBpm(metronome.getBpm());
    }
  }

  @Override
  public void decreaseBpm(boolean coarse) {
    if (metronome != null) {
      if (metronome.decreaseBpm(coarse)) {
        for (MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
          if (metronomeServiceCallbacks != null) {
            metronomeServiceCallbacks.onMetronomeBpmUpdated(isLinkEnabled() ? metronome.getLinkBpm() : metronome.getBpm());
          }
        }
      }
      updateModifiedArrangementBpm(metronome.getBpm());
    }
  }

  @Override
  public void toggleTwoX() {
    if (metronome != null) {
      // Each toggle flips the current value and then reports the value the metronome now holds.
      metronome.setTwoX(!metronome.isTwoX());
      for (MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
        if (metronomeServiceCallbacks != null) {
          metronomeServiceCallbacks.onMetronomeTwoXEnabled(metronome.isTwoX());
        }
      }
    }
  }

  @Override
  public void toggleSixteenths() {
    if (metronome != null) {
      metronome.setSixteenths(!metronome.isSixteenths());
      for (MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
        if (metronomeServiceCallbacks != null) {
          metronomeServiceCallbacks.onMetronomeSixteenthsEnabled(metronome.isSixteenths());
        }
      }
    }
  }

  @Override
  public void toggleAccentDownbeats() {
    if (metronome != null) {
      metronome.setAccentDownbeats(!metronome.isAccentDownbeats());
      for (MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
        if (metronomeServiceCallbacks != null) {
          metronomeServiceCallbacks.onMetronomeAccentDownbeatsEnabled(metronome.isAccentDownbeats());
        }
      }
    }
  }

  /**
   * Both updaters do nothing without a current arrangement and then tell clients whether it
   * differs from the original.
   */
  private void updateModifiedArrangementBpm(float bpm) {
    if(currentArrangement != null) {
      currentArrangement.setModifiedBpm(bpm);
      checkModifiedArrangement();
    }
  }

  private void updateModifiedArrangementMeter(String meter) {
    if(currentArrangement != null) {
      currentArrangement.setModifiedMeter(meter);
      checkModifiedArrangement();
    }
  }

  private void checkModifiedArrangement() {
    if(currentArrangement != null) {
      // Float bpm values are compared exactly, and a null modified meter counts as unchanged.
      // Example: bpm 120.0 and modified 120.0 with meter "6/8" and modified null reports false.
      if (currentArrangement.getModifiedBpm() == currentArrangement.getBpm() && (currentArrangement.getModifiedMeter() == null || currentArrangement.getModifiedMeter().equals(currentArrangement.getMeter()))) {
        for(MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
          if(metronomeServiceCallbacks != null) {
            metronomeServiceCallbacks.onArrangementModified(false, currentArrangement);
          }
        }
      } else {
        for(MetronomeServiceCallbacks metronomeServiceCallbacks : metronomeServiceCallbacksList) {
          if(metronomeServiceCallbacks != null) {
            metronomeServiceCallbacks.onArrangementModified(true, currentArrangement);
          }
        }
      }
    }
  }


  private static final int NOTIFICATION_ID = 200;

  protected void showNotification() {
    // The channel id string must name a notification channel registered elsewhere in the app.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "metronome_notification_channel_id");
    Intent notificationIntent = new Intent(this, MetronomeActivity.class);
    // SINGLE_TOP with CLEAR_TOP reuses an existing MetronomeActivity on top instead of stacking a
    // new one.
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0,
        notificationIntent, AndroidRuntimeUtils.getPendingIntentImmutableFlag());
    builder.setSmallIcon(R.drawable.ic_notification)
        .setContentIntent(pendingNotificationIntent)
        .setColor(Color.WHITE)
        .setWhen(0)
        .setAutoCancel(true)
        .setOngoing(true)
        .setContentTitle(getResources().getString(R.string.metronome_notification_title_text))
        .setContentText(getResources().getString(R.string.metronome_notification_content_text))
        .build();
    // Posting with this fixed id makes the service foreground. Repeated calls update the same
    // notification instead of adding another.
    startForeground(NOTIFICATION_ID, builder.build());
  }

  protected void cancelNotification() {
    // Passing true leaves the foreground state and removes the notification together.
    stopForeground(true);
  }


  protected LinkServiceInterface getLinkServiceInterface() {
    return linkServiceInterface;
  }

  private class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Sent when audio output is about to switch to the speaker, for example when headphones are
      // unplugged, so the click pauses instead of playing aloud.
      if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
        pause();
      }
    }
  }

  private IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

  private void togglePlayPause(Intent intent) {
    // The intent is ignored; this is the same toggle that bound clients use.
    togglePlayPause();
  }

  protected void logout() {
    // Ends the started service; any remaining bound clients keep it alive until they unbind.
    stopSelf();
  }
}
