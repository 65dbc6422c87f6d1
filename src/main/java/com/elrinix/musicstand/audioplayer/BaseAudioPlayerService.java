/*
 * An abstract Android service that plays a playlist of audio attachments and keeps the system
 * media controls in step with it. Playlist items arrive from two sources: Loaders started in
 * onCreate or on a playlist change, and StartPlayListTask. Both feed updatePlayList, which
 * replaces the shared playList, a list guarded by synchronizing on itself. Navigation picks an
 * index and calls playAudio, which marks the item, shows the notification and runs
 * PlayAudioPlayListItemTask to resolve a cached, streamed or confirmation-gated Uri before handing
 * it to the subclass through playAudioInternal. Audio focus, the MediaSessionCompat state, the
 * foreground notification and the music metadata broadcasts are updated from the same playback
 * transitions, and observers and callbacks are told of each change.
 */
package com.elrinix.musicstand.audioplayer;

import androidx.loader.content.Loader;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.audioplayer.events.ConfirmDownloadWithUserEvent;
import com.elrinix.musicstand.audioplayer.events.ConfirmPlayWithUserEvent;
import com.elrinix.musicstand.audioplayer.ui.AlbumArtworkHelper;
import com.elrinix.musicstand.audioplayer.ui.AudioPlayerActivity;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.ContentHelperFactory;
import com.elrinix.pco.content.ContentServiceHelper;
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Subclasses own the actual player: they supply playAudioInternal, ducking and focus-release
 * hooks, and the task-failure hooks. This class decides what to play and reports the state.
 */
public abstract class BaseAudioPlayerService extends Service
        implements AudioPlayerInterface, AudioManager.OnAudioFocusChangeListener,
                   SharedPreferences.OnSharedPreferenceChangeListener
{

    private final String TAG = BaseAudioPlayerService.class.getSimpleName();

    /**
     * The item being played or prepared. It can be a different object from its playlist entry
     * after a reload, so setupPlayListStatus matches the two by id and copies flags across.
     */
    private AudioPlayListItem currentPlayListItem;

    /**
     * Registered in onCreate for ACTION_AUDIO_BECOMING_NOISY and unregistered in onDestroy.
     */
    private final NoisyAudioStreamReceiver noisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
    /**
     * Both listener lists are emptied by stopAudio(), so UI components must add themselves again
     * after a full stop.
     */
    private final List<AudioPlayerCallback> audioPlayerCallbacks = new ArrayList<>();
    private final List<AudioPlayerPlayListObserver> audioPlayerPlayListObservers = new ArrayList<>();
    /**
     * -1 means no playlist is known. For the section id, -1 turns off section filtering in
     * findNextPlayableItemIndex.
     */
    protected int currentPlayListId = -1;
    protected int currentPlayListSectionId = -1;
    protected boolean loopingEnabled = false;

    /**
     * Every read or write of this list outside the main-thread notify helpers synchronizes on the
     * list itself. updatePlayList replaces its contents in place rather than swapping the
     * reference, so locks taken on it stay valid.
     */
    private final List<AudioPlayListItem> playList = new ArrayList<>();
    /**
     * Set once the first Loader result arrives. It lets a late observer get the list immediately
     * instead of waiting for the next load.
     */
    private boolean playListInitialized = false;

    private final AudioPlayListItemsDataHelper audioPlayListItemsDataHelper;
    private final ContentServiceHelper contentServiceHelper;
    private final ApiServiceHelper apiServiceHelper;
    private final AudioAttachmentCache audioAttachmentCache;
    private final AttachmentApi attachmentApi;
    private final PlansDataHelper plansDataHelper;
    private final ServiceTypesDataHelper serviceTypesDataHelper;
    private final PlanItemsDataHelper planItemsDataHelper;
    private final ArrangementsDataHelper arrangementsDataHelper;

    /**
     * Guards AudioPlayerUtils.startAudioPlayerService so it runs once per playback session.
     * stopAudio() resets it so the next play starts the service again.
     */
    private boolean audioPlayerServiceStartCalled = false;

    private final ImageLoader imageLoader;
    /**
     * Built in onCreate: artwork is cached in memory but not on disk.
     */
    private DisplayImageOptions options;
    /**
     * Launcher icon decoded in onCreate. It is used as the notification's default large icon and
     * as fallback artwork whenever a load yields no bitmap.
     */
    private Bitmap noAlbumArt;

    private final Handler audioProgressHandler = new Handler();
    /**
     * Enforces the current item's loop window every 100 ms while an item is set. A position more
     * than 100 ms before loopStart, or any position past loopEnd, seeks back to loopStart. For
     * example, with loopStart 5000 a position of 4850 seeks, because 4950 < 5000, but 4950 does
     * not, because 5050 >= 5000. This tolerance keeps a seek that lands just short of loopStart
     * from re-triggering. Rescheduling stops by itself once currentPlayListItem is null.
     */
    private final Runnable audioProgressChecker = new Runnable()
    {
        @Override
        public void run()
        {
            if (currentPlayListItem != null) {
                int currentPosition = getCurrentPosition();
                if (currentPosition + 100 < currentPlayListItem.getLoopStart()
                        || currentPosition > currentPlayListItem.getLoopEnd()) {
                    seekTo(currentPlayListItem.getLoopStart());
                }
                audioProgressHandler.postDelayed(this, 100);
            }
        }
    };

    private Loader<List<AudioPlayListItem>> playListLoader;
    /**
     * Runs each time the playlist Loader delivers. It marks the playlist initialized, replaces the
     * list contents and pushes the new list to every observer.
     */
    private Loader.OnLoadCompleteListener<List<AudioPlayListItem>> playListLoaderOnLoadCompleteListener =
            new Loader.OnLoadCompleteListener<List<AudioPlayListItem>>() {
                @Override
                public void onLoadComplete(Loader<List<AudioPlayListItem>> loader,
                                           List<AudioPlayListItem> playList)
                {
                    playListInitialized = true;
                    updatePlayList(playList);
                    notifyPlayListUpdated();
                }
            };

    private Loader<String> playListTitleLoader;
    /**
     * Stores the Loader's title and passes it to observers. The title stays null until the first
     * delivery.
     */
    private Loader.OnLoadCompleteListener<String>  playListTitleLoaderOnLoadCompleteListener =
            new Loader.OnLoadCompleteListener<String>() {
                @Override
                public void onLoadComplete(Loader<String> loader, String playListTitle)
                {
                    BaseAudioPlayerService.this.playListTitle = playListTitle;
                    notifyPlayListTitleUpdated();
                }
            };
    private String playListTitle;
    protected AudioManager am;
    protected AudioAttributes audioAttributes;

    // 0 = no focus, 1 = ducked, 2 = focused
    protected int audioFocus;
    /**
     * Records that playback or preparation was under way when focus was fully lost.
     * configMediaPlayerState consumes it on the next regain to resume and then clears it.
     */
    protected boolean playOnAudioFocusGain;

    private IntentFilter intentFilter;
    private MediaSessionCompat mediaSession;
    /**
     * A single builder that keeps every key put into it. Only changed fields are written, so the
     * metadata published to the session is always the accumulated set of keys.
     */
    private MediaMetadataCompat.Builder mediaMetadataCompatBuilder;

    /**
     * Identifies the artwork last pushed to the session: an image URI, or the sentinel string used
     * for the fallback bitmap. A repeated load of the same image is therefore skipped.
     */
    private String cachedCacheKey;
    /**
     * These cached values mirror what was last put into mediaMetadataCompatBuilder. updateMetadata
     * compares against them and calls setMetadata only when something differs.
     */
    private String cachedTitle;
    private String cachedSubtitle;
    private long cachedDuration;
    private long cachedDownloadStatus;

    /**
     * Ensures that we can't try sending update metadata calls for
     * all the fetched images while another is updating
     */
    private final static Object mediaSessionMetadataUpdateLock = new Object();

    /**
     * When set, YouTube items are handed to it instead of the local player. stopAudio() sets it
     * back to null.
     */
    protected YouTubePlayerInterface youTubePlayerInterface;

    /**
     * Built in setupIntents. All four share request code 0, but their Intents carry different
     * actions, so the system keeps them as distinct PendingIntents.
     */
    private PendingIntent playPendingIntent;
    private PendingIntent pausePendingIntent;
    private PendingIntent playNextPendingIntent;
    private PendingIntent playPreviousPendingIntent;

    private NotificationCompat.Builder notificationBuilder;
    private androidx.media.app.NotificationCompat.MediaStyle style;
    /**
     * True while the media notification is posted. Paused and artwork updates only refresh the
     * notification while this is set.
     */
    private boolean notificationShowing;

    /**
     * The first showOrUpdateNotification after a cancel calls startForeground. Later calls only
     * re-post under the same id, 100.
     */
    private boolean isForegroundService;

    /**
     * Track, artist and album tags read from a cached file for the music broadcasts. Any tag left
     * null is omitted from the broadcast extras.
     */
    private static class AudioInfo
    {
        private String track;
        private String artist;
        private String album;

        public AudioInfo() {}

        public String getAlbum()
        {
            return album;
        }

        public String getArtist()
        {
            return artist;
        }

        public String getTrack()
        {
            return track;
        }

        public void setAlbum(String album)
        {
            this.album = album;
        }

        public void setArtist(String artist)
        {
            this.artist = artist;
        }

        public void setTrack(String track)
        {
            this.track = track;
        }

        @Override
        public String toString()
        {
            return "AudioInfo{" + "track='" + track + '\'' + ", artist='" + artist + '\''
                    + ", album='" + album + '\'' + '}';
        }
    }

    /**
     * The system creates services through this no-argument constructor before onCreate. Only
     * Context-free collaborators, taken from the singleton factories, are created here. Anything
     * that needs the service Context waits for onCreate.
     */
    public BaseAudioPlayerService()
    {
        intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        contentServiceHelper = ContentHelperFactory.getInstance().createContentServiceHelper();
        apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();
        audioPlayListItemsDataHelper =
                MediasDataHelperFactory.getInstance().createAudioPlayListItemsDataHelper();
        audioAttachmentCache = CacheFactory.getInstance().createAudioAttachmentCache();
        attachmentApi = ApiFactory.getInstance().createAttachmentApi();
        plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();
        serviceTypesDataHelper =
                OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper();
        planItemsDataHelper = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();
        arrangementsDataHelper = SongsDataHelperFactory.getInstance().createArrangementsDataHelper();

        imageLoader = AlbumArtworkImageLoader.getInstance();
    }

    /**
     * Returns true for an empty list as well, so navigation on an empty playlist goes to the stop
     * branch.
     */
    private boolean allItemsSkipped() {
        boolean allSkipped = true;
        synchronized (playList) {
            for (AudioPlayListItem item : playList) {
                if (!item.isSkip()) {
                    allSkipped = false;
                    break;
                }
            }
        }
        return allSkipped;
    }

    private void clearAudioPlayerCallbacks()
    {
        audioPlayerCallbacks.clear();
    }

    private void clearPlayListObservers()
    {
        audioPlayerPlayListObservers.clear();
    }

    /**
     * On Android O and later, focus is requested with an AudioFocusRequest built from
     * audioAttributes, which onCreate sets only on those versions. Older versions use the
     * stream-based overload. Either way, the result is an AUDIOFOCUS_REQUEST_* code that
     * requestAudioFocus interprets.
     */
    private int doRequestAudioFocus()
    {
        int result;
        if (AndroidRuntimeUtils.hasO()) {
            android.media.AudioFocusRequest audioFocusRequest =
                    new android.media.AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(audioAttributes)
                            .setOnAudioFocusChangeListener(this)
                            .build();
            result = am.requestAudioFocus(audioFocusRequest);
        } else {
            result = am.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        return result;
    }

    /**
     * Resolves the playable URL for an attachment. On runtimes older than Honeycomb MR1, every
     * "https" substring in it is replaced with "http".
     */
    private String doUrlConversion(Attachment attachment, Context context)
    {
        String url = ApiUtils.getInstance().getAttachmentUrl(attachment, attachmentApi, context);
        if (!AndroidRuntimeUtils.hasHoneycombMR1()) {
            url = url.replace("https", "http");
        }

        return url;
    }

    /**
     * Matches by id and returns the playlist's own instance rather than the argument, so changes
     * made through it affect the shown list. Returns null when no entry has that id.
     */
    private AudioPlayListItem findAudioPlayListItem(AudioPlayListItem item) {
        AudioPlayListItem foundItem = null;
        synchronized (playList) {
            for (AudioPlayListItem playListItem : playList) {
                if (playListItem.getId() == item.getId()) {
                    foundItem = playListItem;
                    break;
                }
            }
        }
        return foundItem;
    }

    /**
     * Position of the first entry with the same id, or -1. Callers check for -1 before indexing.
     */
    private int findAudioPlayListItemIndex(AudioPlayListItem item)
    {
        int foundIndex = -1;
        synchronized (playList) {
            int count = 0;
            for (AudioPlayListItem playListItem : playList) {
                if (playListItem.getId() == item.getId()) {
                    foundIndex = count;
                    break;
                }
                count++;
            }
        }
        return foundIndex;
    }

    /**
     * Index of the first entry whose playing flag is set. An item that is only preparing does not
     * count. When nothing is playing, it returns -1, and next-item navigation then starts from
     * index 0.
     */
    private int findCurrentlyPlayingItemIndex()
    {
        int index = -1;
        synchronized (playList) {
            for (AudioPlayListItem audioPlayListItem: playList) {
                if(audioPlayListItem.isPlaying()) {
                    index = playList.indexOf(audioPlayListItem);
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Scans the list circularly, starting just after startingIndex and checking each entry once.
     * With size 4 and startingIndex 2, it checks 3, 0, 1, then 2, so the starting item itself is
     * considered last. A candidate must be in the section, unless the section id is -1, and must
     * not be skipped. When the network is unavailable, it must also be cached. An empty list, or
     * no match, gives -1.
     */
    private int findNextPlayableItemIndex(int startingIndex, int playListSectionId)
    {
        boolean mustBeCached = !ApiUtils.getInstance().isNetworkAvailable(getApplicationContext());
        int index = -1;
        int nextIndex = startingIndex + 1;
        synchronized (playList) {
            if (nextIndex > playList.size()-1) {
                nextIndex = 0;
            }
            for (int i = 0; i < playList.size(); i++) {
                if ((playListSectionId == -1
                        || playList.get(nextIndex).getPlayListSectionId() == playListSectionId)
                        && !playList.get(nextIndex).isSkip()
                        && (!mustBeCached || playList.get(nextIndex).isCached())) {
                    index = nextIndex;
                    break;
                }
                nextIndex++;
                if (nextIndex > playList.size()-1) {
                    nextIndex = 0;
                }
            }
        }
        return index;
    }

    /**
     * The backward counterpart, with no section filter. With size 4 and startingIndex 0, it checks
     * 3, 2, 1, then 0. A startingIndex of -1 begins at the last entry.
     */
    private int findPreviousPlayableItemIndex(int startingIndex)
    {
        boolean mustBeCached = !ApiUtils.getInstance().isNetworkAvailable(getApplicationContext());
        int index = -1;
        int prevIndex = startingIndex - 1;
        synchronized (playList) {
            if (prevIndex < 0) {
                prevIndex = playList.size() - 1;
            }
            for (int i = 0; i < playList.size(); i++) {
                if (!playList.get(prevIndex).isSkip()
                        && (!mustBeCached || playList.get(prevIndex).isCached())) {
                    index = prevIndex;
                    break;
                }
                prevIndex--;
                if (prevIndex < 0) {
                    prevIndex = playList.size() - 1;
                }
            }
        }
        return index;
    }

    /**
     * The attachment file name without its extension, never null. It is used as the notification
     * text and as the metadata subtitle.
     */
    private String generateItemFileInfo(AudioPlayListItem item)
    {
        String itemFileInfo = item.getAttachment().getFilenameWithoutExtension();
        if (itemFileInfo == null) {
            itemFileInfo = "";
        }
        return itemFileInfo;
    }

    /**
     * Section name plus the song key when one is present. For example, section "Verse" with key
     * "G" gives "Verse - G", and with no key gives "Verse".
     */
    private String generateItemTitle(AudioPlayListItem item)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(item.getPlayListSectionName());
        if (item.getSongKeyName() != null && !item.getSongKeyName().isEmpty()) {
            builder.append(" - ").append(item.getSongKeyName());
        }
        return builder.toString();
    }

    /**
     * The loop does not break, so when several entries are playing or preparing, the last one in
     * list order supplies the title. If none match, the title comes from currentPlayListItem, or
     * stays empty when there is none.
     */
    private String getCurrentItemTitle()
    {
        String currentItemTitle = "";
        synchronized (playList) {
            if (playList.size() > 0) {
                for (AudioPlayListItem playListItem: playList) {
                    if (playListItem.isPlaying()
                            || playListItem.isPreparing()){
                        currentItemTitle = generateItemTitle(playListItem);
                    }
                }
            }
        }

        if (currentItemTitle.equals("")) {
            if (currentPlayListItem != null) {
                currentItemTitle = generateItemTitle(currentPlayListItem);
            }
        }

        return currentItemTitle;
    }

    /**
     * The set of transport actions advertised with every playback state, so controllers keep
     * showing the same buttons in each state.
     */
    private long getMediaSessionActions()
    {
        long actions = PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_SEEK_TO
                    | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;

        return actions;
    }

    /**
     * Callbacks are told even when the item is null, which is how the UI learns that the current
     * item was cleared. The broadcast and the media-session metadata are updated only for a real
     * item.
     */
    private void notifyCurrentPlayListItemUpdated(AudioPlayListItem item)
    {
        notifyPlayListCurrentItemUpdated(item);

        if (item != null) {
            notifyPlaylistItemMetadataChange(item);
            updateMetadata(item);
        }
    }

    private void notifyPlayListTitleUpdated() {
        for (AudioPlayerPlayListObserver observer : audioPlayerPlayListObservers) {
            observer.onPlayListTitleUpdated(playListTitle);
        }
    }

    /**
     * Observers receive the service's own list object, not a snapshot, so its contents change on
     * the next update.
     */
    private void notifyPlayListUpdated() {
        for (AudioPlayerPlayListObserver observer : audioPlayerPlayListObservers) {
            observer.onPlayListUpdated(playList);
        }
    }

    /**
     * The metachanged broadcast is sent only for cached items, because the tags are read from the
     * cached file.
     */
    private void notifyPlaylistItemMetadataChange(AudioPlayListItem audioPlayListItem)
    {
        if (audioPlayListItem != null && audioPlayListItem.isCached()) {
            new BroadcastAudioPlaylistItemInfoTask("com.android.music.metachanged",
                    audioPlayListItem, getDuration(), getCurrentPosition(), isPlaying()).execute();
        }
    }

    /**
     * Sent for any non-null item. The caller supplies the position and playing flag, so a stop or
     * seek can report values that differ from the player's current state.
     */
    private void notifyPlaylistItemPlayStateChange(AudioPlayListItem audioPlayListItem,
                                                           int currentPosition, boolean playingState)
    {
        if (audioPlayListItem != null) {
            new BroadcastAudioPlaylistItemInfoTask("com.android.music.playstatechanged",
                    audioPlayListItem, getDuration(), currentPosition, playingState).execute();
        }
    }

    /**
     * Synchronized on the service so concurrent play requests are serialized. The size check
     * rejects indexes at or past the end. A skipped item stops playback and updates the status
     * flags. An item that is already preparing is ignored, so a second PlayAudioPlayListItemTask
     * is not started for it. Otherwise the current audio is stopped without removing the
     * notification, the new item becomes current, and it goes either to the YouTube interface or
     * to the async Uri resolution, with the session set to buffering.
     */
    private synchronized void playAudio(int playListIndex, boolean confirmedAutoPlay)
    {
        if (playList.size() >= playListIndex + 1) {
            AudioPlayListItem audioPlayListItem = playList.get(playListIndex);

            if (audioPlayListItem.isSkip()) {
                stopAudio(true, false, true);
            } else if (!audioPlayListItem.isPreparing()) {
                stopAudio(true, false, false);

                setCurrentPlayListItem(audioPlayListItem);

                startAudioPlayerService();

                if (audioPlayListItem.isYouTubeItem() && youTubePlayerInterface != null){
                    cancelNotification();
                    updateItemStatus(audioPlayListItem, true, false);
                    youTubePlayerInterface.playYouTubeAttachment(audioPlayListItem.getAttachment());
                } else {
                    updateItemStatus(audioPlayListItem, false, true);
                    onPreparing(true);

                    new PlayAudioPlayListItemTask(audioPlayListItem, confirmedAutoPlay).execute();

                    audioPreparing();
                }
            }
        }
    }

    private void playPauseAudio()
    {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Stops, abandons and resets the old Loader, then unregisters the listener, so a load still in
     * flight cannot deliver a stale list into this service.
     */
    private void resetPlayListLoader() {
        if (playListLoader != null) {
            playListLoader.stopLoading();
            playListLoader.abandon();
            playListLoader.reset();
            playListLoader.unregisterListener(playListLoaderOnLoadCompleteListener);
        }
    }

    private void resetPlayListTitleLoader() {
        if (playListTitleLoader != null) {
            playListTitleLoader.stopLoading();
            playListTitleLoader.abandon();
            playListTitleLoader.reset();
            playListTitleLoader.unregisterListener(playListTitleLoaderOnLoadCompleteListener);
        }
    }

    /**
     * The item Loader gets section -1 so the whole playlist is always loaded. Section filtering
     * happens later, during navigation. Listener ids 0 and 1 tell the two Loaders apart.
     */
    private void restartPlayListLoaders(int playListId, int playListSectionId) {
        resetPlayListLoader();
        playListLoader = audioPlayListItemsDataHelper.createAudioPlayListItemsDataLoader(
                playListId,
                playListSectionId,
                plansDataHelper,
                serviceTypesDataHelper,
                planItemsDataHelper,
                arrangementsDataHelper,
                BaseAudioPlayerService.this);
        playListLoader.registerListener(0, playListLoaderOnLoadCompleteListener);
        playListLoader.startLoading();

        resetPlayListTitleLoader();
        playListTitleLoader = audioPlayListItemsDataHelper.createAudioPlayListTitleDataLoader(
                playListId, plansDataHelper, BaseAudioPlayerService.this);
        playListTitleLoader.registerListener(1, playListTitleLoaderOnLoadCompleteListener);
        playListTitleLoader.startLoading();
    }

    /**
     * When clearing, a final not-playing state is broadcast for the outgoing item first, because
     * it cannot be reached once the field is replaced.
     */
    private void setCurrentPlayListItem(AudioPlayListItem audioPlayListItem)
    {
        if (currentPlayListItem != null && audioPlayListItem == null) {
            notifyPlaylistItemPlayStateChange(currentPlayListItem, getCurrentPosition(), false);
        }
        currentPlayListItem = audioPlayListItem;
        notifyCurrentPlayListItemUpdated(audioPlayListItem);
    }

    /**
     * These are the notification's prev, play, pause and next actions. They deliver their action
     * strings back to this service's concrete class through onStartCommand.
     */
    private void setupIntents()
    {
        Intent playIntent = new Intent(this, AudioPlayerServiceClassFactory.getAudioPlayerClass())
                .setAction("com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY");
        playPendingIntent = PendingIntent.getService(getApplicationContext(), 0, playIntent,
                AndroidRuntimeUtils.getPendingIntentImmutableFlag()
                | PendingIntent.FLAG_UPDATE_CURRENT);
        Intent pauseIntent = new Intent(this, AudioPlayerServiceClassFactory.getAudioPlayerClass())
                .setAction("com.elrinix.planningcenteronline.audioplayer.ACTION_PAUSE");
        pausePendingIntent = PendingIntent.getService(getApplicationContext(), 0, pauseIntent,
                AndroidRuntimeUtils.getPendingIntentImmutableFlag()
                | PendingIntent.FLAG_UPDATE_CURRENT);
        Intent nextIntent = new Intent(this, AudioPlayerServiceClassFactory.getAudioPlayerClass())
                .setAction("com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_NEXT");
        playNextPendingIntent = PendingIntent.getService(getApplicationContext(), 0, nextIntent,
                AndroidRuntimeUtils.getPendingIntentImmutableFlag()
                | PendingIntent.FLAG_UPDATE_CURRENT);
        Intent prevIntent = new Intent(this, AudioPlayerServiceClassFactory.getAudioPlayerClass())
                .setAction("com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_PREVIOUS");
        playPreviousPendingIntent = PendingIntent.getService(getApplicationContext(), 0, prevIntent,
                AndroidRuntimeUtils.getPendingIntentImmutableFlag()
                | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The session is created with MediaIntentReceiver as its media-button component. It handles
     * both media buttons and transport controls, starts in STATE_NONE with the launcher icon as
     * artwork, and routes every transport callback to the matching player method. The MediaStyle
     * is bound to the session token so the notification's compact controls drive this session. The
     * metadata builder starts empty, not with the initial artwork.
     */
    private void setupMediaSession()
    {
        ComponentName mediaReceiverComponentName = new ComponentName(getPackageName(),
                MediaIntentReceiver.class.getName());

        mediaSession = new MediaSessionCompat(this, "BaseAudioPlayerService",
                mediaReceiverComponentName,
                null);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                 | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, 0, 0)
                .setActions(getMediaSessionActions())
                .build();

        mediaSession.setPlaybackState(state);

        MediaMetadataCompat metadataCompat = new MediaMetadataCompat.Builder()
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .build();
        mediaSession.setMetadata(metadataCompat);

        mediaSession.setCallback(new MediaSessionCompat.Callback()
        {
            @Override
            public void onPause()
            {
                pause();
            }

            @Override
            public void onPlay()
            {
                start();
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras)
            {
            }

            @Override
            public void onSeekTo(long pos)
            {
                seekTo((int) pos);
            }

            @Override
            public void onSkipToNext()
            {
                playNextAudioFile();
            }

            @Override
            public void onSkipToPrevious()
            {
                resetSongOrPlayPreviousAudioFile();
            }

            @Override
            public void onStop()
            {
                stopAudio();
            }
        });

        mediaSession.setMediaButtonReceiver(null);
        style = new androidx.media.app.NotificationCompat.MediaStyle();
        style.setMediaSession(mediaSession.getSessionToken());

        mediaMetadataCompatBuilder = new MediaMetadataCompat.Builder();
    }

    /**
     * Runs inside updatePlayList while the list lock is held. The playing and preparing flags move
     * from the current item to its entry in the new list. The cache flags, which only the reloaded
     * list knows, move back onto the current item. Every other entry is cleared. Without a current
     * item, the new list keeps its loaded flags.
     */
    private void setupPlayListStatus()
    {
        if (currentPlayListItem != null) {
            synchronized (playList) {
                for (AudioPlayListItem audioPlayListItem: playList) {
                    if (currentPlayListItem.getId() == audioPlayListItem.getId()) {
                        audioPlayListItem.setPlaying(currentPlayListItem.isPlaying());
                        audioPlayListItem.setPreparing(currentPlayListItem.isPreparing());

                        currentPlayListItem.setCached(audioPlayListItem.isCached());
                        currentPlayListItem.setCaching(audioPlayListItem.isCaching());
                        currentPlayListItem.setQueuedForCaching(audioPlayListItem.isQueuedForCaching());

                        notifyCurrentPlayListItemUpdated(currentPlayListItem);
                    } else {
                        audioPlayListItem.setPlaying(false);
                        audioPlayListItem.setPreparing(false);
                    }
                }
            }
        }
    }

    /**
     * Reached from both playAudio and startPlayListInternal. The guard flag keeps repeated plays
     * from starting the service again until stopAudio() resets it.
     */
    private void startAudioPlayerService()
    {
        if (!audioPlayerServiceStartCalled) {
            audioPlayerServiceStartCalled = true;
            AudioPlayerUtils.startAudioPlayerService(getApplicationContext()); }
    }

    /**
     * Uses id 100, the same id updateAudioServiceNotification posts under, so later updates
     * replace the foreground notification.
     */
    private void startForegroundAudioService()
    {
        startForeground(100, notificationBuilder.build());
    }

    /**
     * Synchronized with playAudio. The Loaders restart only when the playlist id changes, and
     * always for the full playlist. The ids are stored through AudioPlayerUtils so onCreate can
     * restore them. StartPlayListTask also loads the list directly, so autoplay does not depend on
     * the Loader.
     */
    private synchronized void startPlayListInternal(int playListId, int playListSectionId,
                                                    boolean playFirst, boolean isSingleItem)
    {
        boolean newPlayListId = currentPlayListId != playListId;
        currentPlayListId = playListId;
        currentPlayListSectionId = playListSectionId;

        if (newPlayListId) {
            restartPlayListLoaders(playListId, -1);
        }

        AudioPlayerUtils.setAudioPlayListInfo(playListId, playListSectionId, this);

        if (playFirst) {
            startAudioPlayerService();
        }

        new StartPlayListTask(playListId, playListSectionId, playFirst, isSingleItem).execute();
    }

    /**
     * A null bitmap means the load failed, so the launcher icon is used. The session artwork is
     * replaced only when its key changes, for example a second load of the same imageUri is
     * skipped. Both bitmaps are passed as immutable ARGB_8888 copies made under the metadata lock.
     * The notification's large icon is refreshed on every call while the notification is showing,
     * whether or not the session artwork changed.
     */
    private void updateArtWorkInfo(String imageUri, Bitmap bitmap)
    {
        if (bitmap == null) {
            bitmap = noAlbumArt;
        }

        Bitmap iconBitmap = AlbumArtworkHelper.INSTANCE.scaleBitmapForIcon(bitmap);

        if ((bitmap == noAlbumArt && !"DEFAULT_VALUE_NO_ALBUM_ART".equals(cachedCacheKey))
                || (imageUri != null && !imageUri.equals(cachedCacheKey)))
        {
            synchronized (mediaSessionMetadataUpdateLock) {
                mediaMetadataCompatBuilder
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                                bitmap.copy(Bitmap.Config.ARGB_8888, false))
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON,
                                iconBitmap.copy(Bitmap.Config.ARGB_8888, false));

                cachedCacheKey = bitmap == noAlbumArt ? "DEFAULT_VALUE_NO_ALBUM_ART" : imageUri;
                mediaSession.setMetadata(mediaMetadataCompatBuilder.build());
            }
        }

        if (notificationShowing) {
            notificationBuilder.setLargeIcon(iconBitmap);
            updateAudioServiceNotification();
        }
    }

    /**
     * Re-posts under id 100, the foreground id, so it replaces the existing media notification
     * rather than adding a second one.
     */
    @SuppressLint("MissingPermission")
    private void updateAudioServiceNotification()
    {
        NotificationManagerCompat notificationManager
                = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.notify(100, notificationBuilder.build());
    }

    /**
     * Notifies observers on every call, so a loop over n items, as in setPlayListPlayingState,
     * sends n playlist updates.
     */
    private void updateItemStatus(AudioPlayListItem item, boolean playing, boolean preparing)
    {
        item.setPlaying(playing);
        item.setPreparing(preparing);
        notifyPlayListUpdated();
    }

    private void updateMetadata(AudioPlayListItem audioPlayListItem)
    {
        AudioPlayListItem itemCopy = audioPlayListItem.createCopy();

        synchronized (mediaSessionMetadataUpdateLock) {
            boolean hasChanged = false;

            String title = generateItemTitle(itemCopy);
            String subtitle = generateItemFileInfo(itemCopy);

            if (title.isEmpty()) {
                title = subtitle;
                subtitle = "";
            }

            if (!title.equals(cachedTitle)) {
                mediaMetadataCompatBuilder.putString(
                        MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title);
                cachedTitle = title;
                hasChanged = true;
            }

            if (!subtitle.equals(cachedSubtitle)) {
                mediaMetadataCompatBuilder.putString(
                        MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle);
                cachedSubtitle = subtitle;
                hasChanged = true;
            }

            long duration = getDuration();
            if (cachedDuration != duration) {
                cachedDuration = duration;
                mediaMetadataCompatBuilder
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
                hasChanged = true;
            }

            long downloadStatus = AudioPlayerUtils.getExtraDownloadStatus(audioPlayListItem);
            if (cachedDownloadStatus != downloadStatus) {
                cachedDownloadStatus = downloadStatus;
                mediaMetadataCompatBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, downloadStatus);
                mediaMetadataCompatBuilder.putLong("android.media.extra.DOWNLOAD_STATUS", downloadStatus);
                hasChanged = true;
            }

            if (itemCopy.isCached()) {
                AlbumArtworkHelper.INSTANCE.loadArtwork(imageLoader,
                        "cache://" + audioPlayListItem.getAttachment().generateCacheKey(),
                        options,
                        audioPlayListItem.getArtworkUrl(),
                        artworkImageLoadingListener);
            } else {
                AlbumArtworkHelper.INSTANCE.loadArtwork(imageLoader,
                        audioPlayListItem.getArtworkUrl(),
                        options,
                        null,
                        artworkImageLoadingListener);
            }

            if (hasChanged) {
                mediaSession.setMetadata(mediaMetadataCompatBuilder.build());
            }
        }
    }

    /**
     * A null list empties the playlist and skips status syncing. Callers still notify observers
     * afterwards.
     */
    private void updatePlayList(List<AudioPlayListItem> playList)
    {
        synchronized(this.playList) {
            this.playList.clear();
            if (playList != null) {
                this.playList.addAll(playList);
                setupPlayListStatus();
            }
        }
    }

    /**
     * Duplicate registrations are ignored. The immediate update goes to all registered observers,
     * not only the new one. The title is sent even before the title Loader has delivered, in which
     * case it is null.
     */
    @Override
    public void addAudioPlayListObserver(AudioPlayerPlayListObserver observer)
    {
        if (!audioPlayerPlayListObservers.contains(observer)) {
            audioPlayerPlayListObservers.add(observer);
        }

        // if playlist has been initailized, notify right away
        if (playListInitialized) {
            notifyPlayListUpdated();
        }

        // always notify title no matter what
        notifyPlayListTitleUpdated();
    }

    /**
     * Every callback, not just the new one, is told the current item, which may be null.
     */
    @Override
    public void addAudioPlayerCallback(AudioPlayerCallback callback)
    {
        if (!audioPlayerCallbacks.contains(callback)) {
            audioPlayerCallbacks.add(callback);
        }

        notifyCurrentPlayListItemUpdated(currentPlayListItem);
    }

    /**
     * Called by configMediaPlayerState when focus drops to the ducked state (1).
     */
    protected abstract void duckAudio();

    /**
     * Called when playback pauses. The notification is refreshed only if it is already showing, so
     * a pause never posts it anew. The session state records the position with a playback speed of
     * 0.
     */
    protected void audioPaused() {
        if (notificationShowing) {
            showOrUpdateNotification();
        }

        if (currentPlayListItem != null && currentPlayListItem.isCached()) {
            notifyPlaylistItemPlayStateChange(
                    currentPlayListItem, getCurrentPosition(), isPlaying());
        }

        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PAUSED, getCurrentPosition(), 0)
                                .setActions(getMediaSessionActions())
                                .build();
        mediaSession.setPlaybackState(state);
    }

    /**
     * Always shows or updates the notification, which is what moves the service into the
     * foreground when preparation begins. The session state is buffering, with a playback speed of
     * 1.
     */
    protected void audioPreparing()
    {
        showOrUpdateNotification();

        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_BUFFERING, getCurrentPosition(), 1)
                .setActions(getMediaSessionActions())
                .build();
        mediaSession.setPlaybackState(state);
    }

    protected void audioStartingToPlay()
    {
        showOrUpdateNotification();

        if (currentPlayListItem != null && currentPlayListItem.isCached()) {
            notifyPlaylistItemPlayStateChange(
                    currentPlayListItem, getCurrentPosition(), isPlaying());
        }

        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PLAYING, getCurrentPosition(), 1)
                .setActions(getMediaSessionActions())
                .build();
        mediaSession.setPlaybackState(state);
    }

    /**
     * stopForeground(true) also removes the notification. Both flags reset so the next
     * showOrUpdateNotification calls startForeground again.
     */
    protected void cancelNotification()
    {
        stopForeground(true);
        notificationShowing = false;
        isForegroundService = false;
    }

    /**
     * Clears the playing and preparing flags on every entry and notifies observers once. With
     * clearCurrent, the current item is also dropped, which broadcasts its final stopped state.
     */
    protected void clearPlayListStatus(boolean clearCurrent)
    {
        synchronized (playList) {
            if (playList.size() > 0) {
                for (AudioPlayListItem playListItem: playList) {
                    playListItem.setPlaying(false);
                    playListItem.setPreparing(false);
                }
            }
        }

        notifyPlayListUpdated();

        if (clearCurrent) {
            setCurrentPlayListItem(null);
        }
    }

    /**
     * Applies the audioFocus level. At 0 the session is deactivated and playback paused. At 1 or 2
     * the session is activated, then the volume is ducked (1) or restored (2). A pending resume
     * flag then restarts playback once. For example, a transient loss while playing sets
     * audioFocus 0 and the flag, and the player pauses. A later gain sets audioFocus 2, restores
     * the volume, starts playback and clears the flag.
     */
    public void configMediaPlayerState()
    {
        if (audioFocus == 0) {
            mediaSession.setActive(false);
            pause();
        } else {
            mediaSession.setActive(true);
            if (audioFocus == 1) {
                duckAudio();
            } else {
                unDuckAudio();
            }
            if (playOnAudioFocusGain) {
                start();
                playOnAudioFocusGain = false;
            }
        }
    }

    /**
     * Names the item through getCurrentAudioFileName, so the toast names the playing or preparing
     * entry, or else the current item.
     */
    protected void displayUnableToPlayAudioToast()
    {
        Toast.makeText(getApplicationContext(), "Unable to play "
                + getCurrentAudioFileName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void downloadAllAudioFiles()
    {
        new DownloadAudioPlayListItemsTask().execute();
    }

    @Override
    public void downloadAudioFile(AudioPlayListItem audioPlayListItem) {
        downloadAudioFile(audioPlayListItem, false);
    }

    protected void downloadAudioFromUserConfirmation(AudioPlayListItem audioPlayListItem)
    {
        downloadAudioFile(audioPlayListItem, true);
    }

    /**
     * Same selection as getCurrentItemTitle, but yields the file name. The last playing or
     * preparing entry wins, then currentPlayListItem, else "".
     */
    protected String getCurrentAudioFileName()
    {
        String audioFileName = "";
        synchronized (playList) {
            if (playList.size() > 0) {
                for (AudioPlayListItem playListItem: playList) {
                    if (playListItem.isPlaying()
                            || playListItem.isPreparing()){
                        audioFileName = generateItemFileInfo(playListItem);
                    }
                }
            }
        }

        if (audioFileName.equals("")) {
            if (currentPlayListItem != null) {
                audioFileName = generateItemFileInfo(currentPlayListItem);
            }
        }

        return audioFileName;
    }

    /**
     * Both volume methods work on the music stream, which is the stream the pre-O focus request
     * uses.
     */
    @Override
    public int getCurrentAudioStreamMaxVolume()
    {
        return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getCurrentAudioStreamVolume()
    {
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * The loop getters return 0 when there is no current item.
     */
    @Override
    public int getEndLoop()
    {
        return currentPlayListItem != null ? currentPlayListItem.getLoopEnd() : 0;
    }

    @Override
    public int getStartLoop()
    {
        return currentPlayListItem != null ? currentPlayListItem.getLoopStart() : 0;
    }

    @Override
    public YouTubePlayerInterface getYouTubePlayerInterface()
    {
        return youTubePlayerInterface;
    }

    /**
     * Removes the stored playlist items for the current playlist before the full stop tears down
     * the service state.
     */
    protected void logout()
    {
        // clear audio play list items
        contentServiceHelper.clearAudioPlayListItems(this, currentPlayListId);

        stopAudio();
    }

    /**
     * Each notify helper iterates the callback list directly. A callback that adds or removes
     * callbacks during dispatch would change the list while it is being iterated.
     */
    protected void notifyAudioComplete()
    {
        for (AudioPlayerCallback callback: audioPlayerCallbacks) {
            callback.onAudioComplete();
        }
    }

    protected void notifyAudioPause()
    {
        for (AudioPlayerCallback callback: audioPlayerCallbacks) {
            callback.onAudioPause();
        }
    }

    protected void notifyAudioPlay()
    {
        for (AudioPlayerCallback callback: audioPlayerCallbacks) {
            callback.onAudioPlay();
        }
    }

    protected void notifyAudioPrepared()
    {
        for (AudioPlayerCallback callback: audioPlayerCallbacks) {
            callback.onAudioPrepared();
        }
    }

    protected void notifyAudioStop(boolean clearCurrent)
    {
        for (AudioPlayerCallback callback: audioPlayerCallbacks) {
            callback.onAudioStop(clearCurrent);
        }
    }

    protected void notifyBufferingUpdate(int percent)
    {
        for (AudioPlayerCallback callback: audioPlayerCallbacks) {
            callback.onBufferingUpdate(percent);
        }
    }

    protected void notifyError()
    {
        for (AudioPlayerCallback callback: audioPlayerCallbacks) {
            callback.onError();
        }
    }

    protected void notifyPlayListCurrentItemUpdated(AudioPlayListItem currentAudioPlayListItem)
    {
        for (AudioPlayerCallback callback: audioPlayerCallbacks) {
            callback.onPlayListCurrentItemUpdated(currentAudioPlayListItem);
        }
    }

    /**
     * Reports the seek target rather than the player's position, which may not have moved yet.
     */
    protected void notifySeekTo(int milliseconds)
    {
        notifyPlaylistItemPlayStateChange(currentPlayListItem, milliseconds, isPlaying());
    }

    /**
     * Called on the main thread when resolving the item's Uri threw, or when the item needs user
     * confirmation. The notification, playlist flags and current item are cleared before it runs.
     */
    protected abstract void onPlayAudioPlayListItemTaskCancelled();

    /**
     * Called when resolution produced no Uri, for example when offline with nothing cached.
     * Cleanup has already run.
     */
    protected abstract void onPlayAudioPlayListItemTaskFailed();

    /**
     * Called with true as soon as a non-YouTube item starts resolving, before its Uri is known.
     */
    protected abstract void onPreparing(boolean posting);

    /**
     * Called at the end of releaseAudioFocus, after the session is deactivated and focus
     * abandoned.
     */
    protected abstract void onReleaseAudioFocus();

    /**
     * Maps the system focus change to audioFocus: gain gives 2, a duckable transient loss gives 1,
     * and any other loss gives 0. The resume flag is set only for a full or transient loss while
     * playing or preparing. A later loss event while already paused therefore overwrites it with
     * false. Unknown codes only log. configMediaPlayerState applies the result in every case.
     */
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: {
                audioFocus = 2;
            } break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                audioFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                        ? 1
                        : 0;

                playOnAudioFocusGain = (isMediaPlayerPreparing() || isPlaying()) && audioFocus == 0;
            } break;

            default: {
                Log.d(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
            } break;
        }

        configMediaPlayerState();
    }

    /**
     * The stored playlist ids are restored before the Loaders start, and the Loaders load the
     * whole playlist (section -1). The media session must exist before any playback state or
     * notification is produced, because setupIntents and later calls use it and its MediaStyle.
     * audioAttributes is created on O+ so doRequestAudioFocus can build its request there.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        registerReceiver(noisyAudioStreamReceiver, intentFilter);
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        currentPlayListId = AudioPlayerUtils.getAudioPlayListId(this);
        currentPlayListSectionId = AudioPlayerUtils.getAudioPlayListSectionId(this);

        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        restartPlayListLoaders(currentPlayListId, -1);
        BusProvider.getInstance().register(this);
        setupMediaSession();
        setupIntents();

        noAlbumArt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        if (AndroidRuntimeUtils.hasO()) {
            audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
        }

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
    }

    /**
     * Reverses the registrations made in onCreate, removes the notification and abandons focus. It
     * also resets both Loaders so no late result reaches a destroyed service.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        cancelNotification();
        unregisterReceiver(noisyAudioStreamReceiver);
        BusProvider.getInstance().unregister(this);
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        mediaSession.release();
        am.abandonAudioFocus(this);

        resetPlayListLoader();
        resetPlayListTitleLoader();
    }

    /**
     * Follows playlist changes written to shared preferences. It restarts the Loaders only when
     * the id differs, but always takes the new section id.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if ("com.elrinix.musicstand.audioplayer.AUDIO_PLAYLIST_INFO".equals(key)) {
            int newPlayListId = AudioPlayerUtils.getAudioPlayListId(this);
            int newPlayListSectionId = AudioPlayerUtils.getAudioPlayListSectionId(this);

            if (currentPlayListId != newPlayListId) {
                restartPlayListLoaders(newPlayListId, -1);
            }

            currentPlayListId = newPlayListId;
            currentPlayListSectionId = newPlayListSectionId;
        }
    }

    /**
     * Dispatches the notification and external control actions. A null intent, a null action or an
     * unknown action is ignored. START_NOT_STICKY means the system does not recreate the service
     * after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && intent.getAction() != null) {

            if (intent.getAction().equals(
                    "com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY")) {
                start();
            } else if (intent.getAction().equals(
                    "com.elrinix.planningcenteronline.audioplayer.ACTION_PAUSE")) {
                pause();
            } else if (intent.getAction().equals(
                    "com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_PAUSE")) {
                playPauseAudio();
            } else if (intent.getAction().equals(
                    "com.elrinix.planningcenteronline.audioplayer.ACTION_STOP")) {
                stopAudio();
            } else if (intent.getAction().equals(
                    "com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_NEXT")) {
                playNextAudioFile();
            } else if (intent.getAction().equals(
                    "com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_PREVIOUS")) {
                resetSongOrPlayPreviousAudioFile();
            }
        }

        return START_NOT_STICKY;
    }


    /**
     * Removing the app's task from recents fully stops playback and the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        stopAudio();
    }

    /**
     * Passes confirmedAutoPlay as true so the Uri task skips the rehearsal-mix confirmation check
     * for this item.
     */
    protected void playAudioFromUserConfirmation(AudioPlayListItem audioPlayListItem)
    {
        int playListIndex = findAudioPlayListItemIndex(audioPlayListItem);
        if (playListIndex != -1) {
            playAudio(playListIndex, true);
        }
    }

    /**
     * Receives the resolved Uri on the main thread. streaming is false for cached files and the
     * bundled YouTube resource, and true for network URLs.
     */
    protected abstract void playAudioInternal(Uri mediaUri, boolean streaming);

    /**
     * Ignored while an item is still preparing, returning false. When every entry is skipped,
     * playback stops. Otherwise it moves to the next playable entry in the current section after
     * the playing one, and may land on the same item if it is the only match. It returns false
     * when nothing qualifies.
     */
    @Override
    public boolean playNextAudioFile()
    {
        boolean played = false;
        if (!isMediaPlayerPreparing()) {
            if (allItemsSkipped()) {
                stopAudio(true, false, true);
            } else {
                int playersCurrentItemIndex = findCurrentlyPlayingItemIndex();
                int nextPlayingItemIndex = findNextPlayableItemIndex(playersCurrentItemIndex,
                        currentPlayListSectionId);
                if (nextPlayingItemIndex != -1) {
                    playAudio(nextPlayingItemIndex);
                    played = true;
                }
            }
        }
        return played;
    }

    /**
     * Same rules as playNextAudioFile, except that previous navigation ignores the section filter.
     */
    public boolean playPreviousAudioFile()
    {
        boolean played = false;
        if (!isMediaPlayerPreparing()) {
            if (allItemsSkipped()) {
                stopAudio(true, false, true);
            } else {
                int playersCurrentItemIndex = findCurrentlyPlayingItemIndex();
                int nextPlayingItemIndex = findPreviousPlayableItemIndex(playersCurrentItemIndex);
                if (nextPlayingItemIndex != -1) {
                    playAudio(nextPlayingItemIndex);
                    played = true;
                }
            }
        }
        return played;
    }

    protected void propogateErrorStateToAudioPlayerUI()
    {
        notifyError();
    }

    /**
     * Resets audioFocus to 0 and deactivates the session before abandoning focus, then lets the
     * subclass react.
     */
    protected void releaseAudioFocus()
    {
        audioFocus = 0;
        mediaSession.setActive(false);
        am.abandonAudioFocus(this);
        onReleaseAudioFocus();
    }

    @Override
    public void removeAudioPlayListObserver(AudioPlayerPlayListObserver observer)
    {
        audioPlayerPlayListObservers.remove(observer);
    }

    @Override
    public void removeAudioPlayerCallback(AudioPlayerCallback callback)
    {
        audioPlayerCallbacks.remove(callback);
    }

    /**
     * Keeps the session active flag and audioFocus in step with the request result: granted gives
     * an active session and level 2, anything else an inactive session and level 0.
     */
    protected boolean requestAudioFocus()
    {
        boolean focused = false;
        int result = doRequestAudioFocus();
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mediaSession.setActive(true);
            audioFocus = 2;
            focused = true;
        } else {
            mediaSession.setActive(false);
            audioFocus = 0;
            focused = false;
        }
        return focused;
    }

    /**
     * More than 7000 ms into the item, it restarts it: at loop start when looping is enabled,
     * otherwise at 0. Earlier than that it goes to the previous item. For example, 7500 ms
     * restarts, while 3000 ms moves back.
     */
    @Override
    public void resetSongOrPlayPreviousAudioFile()
    {
        int currentPosition = getCurrentPosition();
        if (currentPosition > 7000) {
            if (isLoopingEnabled()) {
                seekTo(getStartLoop());
            } else {
                seekTo(0);
            }
        } else {
            playPreviousAudioFile();
        }
    }

    @Override
    public void setCurrentAudioStreamVolume(int streamVolume)
    {
        am.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
    }

    /**
     * Keeps the loop at least 2000 ms long. With loopStart 10000, a request of 11000 stores 12000.
     * It does nothing when there is no current item. The value is sent to the server only when
     * persistToServer is set.
     */
    @Override
    public void setEndLoop(int loopEnd, boolean persistToServer)
    {
        if (currentPlayListItem != null) {
            if (loopEnd < currentPlayListItem.getLoopStart() + 2000) {
                currentPlayListItem.setLoopEnd(currentPlayListItem.getLoopStart() + 2000);
            } else {
                currentPlayListItem.setLoopEnd(loopEnd);
            }

            if (persistToServer) {
                contentServiceHelper.setAudioPlayListItemLoopEnd(this,
                        currentPlayListItem.getId(), currentPlayListItem.getLoopEnd());
            }
        }
    }

    /**
     * Marks the current item as playing and no longer preparing, then copies that state to its
     * entry and clears all others. Each entry triggers its own playlist notification.
     */
    protected void setPlayListPlayingState()
    {
        if (currentPlayListItem != null) {
            currentPlayListItem.setPlaying(true);
            currentPlayListItem.setPreparing(false);
            notifyCurrentPlayListItemUpdated(currentPlayListItem);
            synchronized (playList) {
                for (AudioPlayListItem audioPlayListItem: playList) {
                    if (audioPlayListItem.getId() == currentPlayListItem.getId()) {
                        updateItemStatus(audioPlayListItem,
                                currentPlayListItem.isPlaying(), currentPlayListItem.isPreparing());
                    } else {
                        updateItemStatus(audioPlayListItem, false, false);
                    }
                }
            }
        }
    }

    protected abstract void unDuckAudio();

    /**
     * Synchronized with the play paths. The list's own entry is updated and observers are told
     * before the change is persisted. Items not in the list are ignored.
     */
    @Override
    public synchronized void setSkipAudio(
            AudioPlayListItem audioPlayListItem, boolean skip)
    {
        AudioPlayListItem foundAudioPlayListItem = findAudioPlayListItem(audioPlayListItem);
        if (foundAudioPlayListItem != null) {
            foundAudioPlayListItem.setSkip(skip);
            notifyPlayListUpdated();
            contentServiceHelper.setAudioPlayListItemSkip(this,
                    foundAudioPlayListItem.getId(), skip);
        }
    }

    /**
     * Keeps loopStart at least 2000 ms before loopEnd, then floors it at 0. With loopEnd 3000, a
     * request of 2500 becomes 1000. With loopEnd 1500, it becomes -500 and then 0, so a very short
     * track ends up with a loop shorter than 2000 ms.
     */
    @Override
    public void setStartLoop(int loopStart, boolean persistToServer)
    {
        if (currentPlayListItem != null) {
            if (loopStart > currentPlayListItem.getLoopEnd() - 2000 ) {
                currentPlayListItem.setLoopStart(currentPlayListItem.getLoopEnd() - 2000);
            } else {
                currentPlayListItem.setLoopStart(loopStart);
            }

            if (currentPlayListItem.getLoopStart() < 0) {
                currentPlayListItem.setLoopStart(0);
            }

            if (persistToServer) {
                contentServiceHelper.setAudioPlayListItemLoopStart(this,
                        currentPlayListItem.getId(), currentPlayListItem.getLoopStart());
            }
        }
    }

    @Override
    public void setYouTubePlayerInterface(YouTubePlayerInterface youTubePlayerInterface)
    {
        this.youTubePlayerInterface = youTubePlayerInterface;
    }

    /**
     * Out-of-range loop points are reset to the track bounds: start to 0, end to the duration. The
     * start is corrected first, because setEndLoop clamps against the current start. Both points
     * are then sent to the server, even when neither changed.
     */
    protected void setupLoopPoints()
    {
        if (currentPlayListItem != null) {
            if (currentPlayListItem.getLoopStart() < 0
                    || currentPlayListItem.getLoopStart() > getDuration()) {
                setStartLoop(0, true);
            }

            if (currentPlayListItem.getLoopEnd() < 0
                    || currentPlayListItem.getLoopEnd() > getDuration()) {
                setEndLoop(getDuration(), true);
            }

            contentServiceHelper.setAudioPlayListItemLoopPoints(this,
                    currentPlayListItem.getId(), currentPlayListItem.getLoopStart(),
                    currentPlayListItem.getLoopEnd());
        }
    }

    /**
     * The builder is created once. It opens the player activity as the content action and sends
     * ACTION_STOP both from the MediaStyle cancel button and when the notification is dismissed.
     * Each call refreshes the title and text ("Loading..." while preparing) and chooses the pause
     * action while playing or preparing, play otherwise. The actions are cleared and re-added in a
     * fixed order so compact-view indexes 0, 1 and 2 are always prev, play/pause and next.
     */
    protected void showOrUpdateNotification()
    {
        // build notification if necessary
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, "media_player_notification_channel_id");

            Intent intent = new Intent(this, AudioPlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("media_player_notification", true);
            PendingIntent contentPendingIntent = PendingIntent
                    .getActivity(this,
                            0,
                            intent,
                            AndroidRuntimeUtils.getPendingIntentImmutableFlag()
                            | PendingIntent.FLAG_UPDATE_CURRENT);


            Intent cancelIntent = new Intent(this, AudioPlayerServiceClassFactory.getAudioPlayerClass());
            cancelIntent.setAction("com.elrinix.planningcenteronline.audioplayer.ACTION_STOP");
            PendingIntent cancelPI = PendingIntent.getService(this, 0, cancelIntent,
                    AndroidRuntimeUtils.getPendingIntentImmutableFlag());
            style.setCancelButtonIntent(cancelPI);
            style.setShowCancelButton(true);

            notificationBuilder
                    .setSmallIcon(R.drawable.ic_stat_audio_notification)
                    .setLargeIcon(noAlbumArt)
                    .setContentIntent(contentPendingIntent)
                    .setDeleteIntent(cancelPI)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setStyle(style)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .build();

        }

        // determine text to show for notification
        String contentText = "Loading...";
        if (!isMediaPlayerPreparing()) {
            contentText = getCurrentAudioFileName();
        }

        // determine play vs pause for action button
        int playPauseIcon = R.drawable.ic_stat_audio_play;
        String playPauseText = "Play";
        PendingIntent playPausePI = playPendingIntent;
        if (isMediaPlayerPreparing() || isPlaying()) {
            playPauseIcon = R.drawable.ic_stat_audio_pause;
            playPauseText = "Pause";
            playPausePI = pausePendingIntent;
        }

        // build notification
        NotificationCompat.Action playPauseAction = new NotificationCompat.Action(
                playPauseIcon, playPauseText, playPausePI);

        notificationBuilder.clearActions();
        notificationBuilder
                .setContentTitle(getCurrentItemTitle())
                .setContentText(contentText)
                .addAction(R.drawable.ic_stat_audio_backward, "Prev", playPreviousPendingIntent)
                .addAction(playPauseAction)
                .addAction(R.drawable.ic_stat_audio_forward, "Next", playNextPendingIntent);
        style.setShowActionsInCompactView(0, 1, 2);

        if (!isForegroundService) {
            startForegroundAudioService();
            isForegroundService = true;
        } else {
            updateAudioServiceNotification();
        }

        notificationShowing = true;
    }

    /**
     * Marks the item skipped, then plays the entry at the next list position, ignoring sections.
     * At the end of the list, playAudio's bounds check makes this a no-op. If that next entry is
     * also skipped, playAudio stops playback instead.
     */
    protected void skipAudioFromUserConfirmation(AudioPlayListItem audioPlayListItem)
    {
        setSkipAudio(audioPlayListItem, true);
        int playListIndex = findAudioPlayListItemIndex(audioPlayListItem);
        if (playListIndex != -1) {
            playAudio(playListIndex + 1, false);
        }
    }

    /**
     * Removing before posting keeps a single 100 ms polling chain, even when this is called
     * repeatedly.
     */
    protected void startAudioProgressChecker()
    {
        audioProgressHandler.removeCallbacks(audioProgressChecker);
        audioProgressHandler.post(audioProgressChecker);
    }

    @Override
    public void startPlayList(int playListId, int playListSectionId, boolean playFirst)
    {
        startPlayListInternal(playListId, playListSectionId, playFirst, false);
    }

    /**
     * The body optionally removes the notification, broadcasts the current item as stopped, and
     * sets the session to STATE_STOPPED at position 0.
     */
    protected void stopAudio(boolean stopMediaPlayer, boolean cancelNotification,
                             boolean updateStatusFlags)
    {
        if (cancelNotification) {
            cancelNotification();
        }

        notifyPlaylistItemPlayStateChange(currentPlayListItem, getCurrentPosition(), false);

        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_STOPPED, 0, 0)
                .setActions(getMediaSessionActions())
                .build();
        mediaSession.setPlaybackState(state);
    }

    protected void stopAudioProgressChecker()
    {
        audioProgressHandler.removeCallbacks(audioProgressChecker);
    }

    /**
     * Resolves the list's own entry first, so an item not in the playlist is not downloaded.
     * confirmedDownload bypasses the rehearsal-mix prompt.
     */
    private void downloadAudioFile(AudioPlayListItem audioPlayListItem, boolean confirmedDownload) {
        AudioPlayListItem foundAudioPlayListItem = findAudioPlayListItem(audioPlayListItem);
        if (foundAudioPlayListItem != null) {
            new DownloadAudioPlayListItemTask(foundAudioPlayListItem, confirmedDownload).execute();
        }
    }

    /**
     * The full teardown: it stops, removes the notification, stops the service, resets the start
     * guard and drops the YouTube interface. It also clears all observers and callbacks, so
     * components must re-register afterwards.
     */
    @Override
    public void stopAudio()
    {
        stopAudio(true, true, true);

        stopSelf();
        audioPlayerServiceStartCalled = false;

        youTubePlayerInterface = null;

        clearPlayListObservers();
        clearAudioPlayerCallbacks();
    }

    private void playAudio(int playListIndex) {
        playAudio(playListIndex,false);
    }

    /**
     * Synchronized like playAudio(int, boolean). The item is located by id, so a copy of a
     * playlist entry works, and unknown items are ignored.
     */
    @Override
    public synchronized void playAudio(AudioPlayListItem audioPlayListItem)
    {
        int playListIndex = findAudioPlayListItemIndex(audioPlayListItem);
        if (playListIndex != -1) {
            playAudio(playListIndex);
        }
    }

    /**
     * Result of resolving an item. requiresUserConfirmation means the item must not play yet and
     * the user has to be asked first.
     */
    private static class MediaUriContainer
    {
        public final Uri mediaUri;
        public final boolean isStreaming;
        public final boolean requiresUserConfirmation;

        public MediaUriContainer(Uri mediaUri, boolean isStreaming,
                                 boolean requiresUserConfirmation)
        {
            this.mediaUri = mediaUri;
            this.isStreaming = isStreaming;
            this.requiresUserConfirmation = requiresUserConfirmation;
        }

        @Override
        public String toString()
        {
            return "MediaUriContainer{" + "mediaUri=" + mediaUri + ", isStreaming=" + isStreaming
                    + ", requiresUserConfirmation=" + requiresUserConfirmation + '}';
        }
    }

    /**
     * Pauses when the system reports audio becoming noisy, for example when headphones are
     * disconnected.
     */
    private class NoisyAudioStreamReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pause();
            }
        }

    }

    /**
     * Resolves an item's playable Uri off the main thread. onPostExecute then plays it, asks the
     * user, or reports failure. An exception cancels the task, so onCancelled runs in place of
     * onPostExecute.
     */
    private class PlayAudioPlayListItemTask extends AsyncTask<Void, Integer, MediaUriContainer>
    {
        private AudioPlayListItem audioPlayListItem;
        private boolean confirmedAutoPlay;
        private boolean offline = false;

        public PlayAudioPlayListItemTask(AudioPlayListItem audioPlayListItem,
                                         boolean confirmedAutoPlay)
        {
            this.audioPlayListItem = audioPlayListItem;
            this.confirmedAutoPlay = confirmedAutoPlay;
        }

        /**
         * Runs on the main thread after the exception path in doInBackground. It mirrors the
         * failure branch of onPostExecute but calls the cancelled hook and shows a generic
         * message.
         */
        @Override
        protected void onCancelled()
        {
            cancelNotification();
            clearPlayListStatus(true);
            onPlayAudioPlayListItemTaskCancelled();
            propogateErrorStateToAudioPlayerUI();
            Toast.makeText(getApplicationContext(),
                    getString(R.string.unable_to_play_audio_file_text), Toast.LENGTH_SHORT).show();
        }

        /**
         * Non-YouTube items are tried in order. A cached file plays locally without streaming. If
         * the network is available, an unconfirmed rehearsal mix that is not viewable and has
         * never been played needs confirmation. Otherwise the converted URL is streamed and
         * caching of the file starts. With no network, the result is null and offline is set.
         * YouTube items get a raw resource bundled in the app package, so the local player has
         * something to run while the video plays elsewhere.
         */
        @Override
        protected MediaUriContainer doInBackground(Void... voids)
        {
            MediaUriContainer result = null;
            Attachment attachment = audioPlayListItem.getAttachment();
            try {
                String cacheKey = attachment.generateCacheKey();

                if (!attachment.isYouTube()) {
                    if (audioAttachmentCache.isInCache(BaseAudioPlayerService.this, cacheKey)) {
                        Uri mediaUri = audioAttachmentCache.getCacheEntryResource(
                                BaseAudioPlayerService.this, cacheKey, true);
                        result = new MediaUriContainer(mediaUri, false, false);
                    } else if (ApiUtils.getInstance().isNetworkAvailable(
                            getApplicationContext())
                    ) {
                        if (!confirmedAutoPlay && attachment.isRehearsalMix()
                                && !audioPlayListItem.isViewable()
                                && attachmentApi.getAttachmentPlayed(BaseAudioPlayerService.this, attachment) == null
                        ) {
                            result = new MediaUriContainer(Uri.parse(attachment.getUrl()), true, true);
                        } else {
                            String convertedUrl = doUrlConversion(attachment,
                                    BaseAudioPlayerService.this);
                            attachment.setConvertedUrl(convertedUrl);
                            result = new MediaUriContainer(Uri.parse(attachment.getConvertedUrl()), true, false);
                            apiServiceHelper.cacheAudioAttachment(
                                    BaseAudioPlayerService.this, attachment);
                        }
                    } else {
                        offline = true;
                    }
                } else {
                    String yttSilentSoundUrl =
                            "android.resource://" + getApplication().getPackageName() + "/raw/open_yt_vo_ver3";
                    result = new MediaUriContainer(Uri.parse(yttSilentSoundUrl), false, false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error converting media URL: " + attachment.getUrl());
                cancel(true);
                return null;
            }

            return result;
        }

        /**
         * There are three outcomes. A playable Uri goes to the subclass. A non-null result that
         * needs confirmation clears state and posts ConfirmPlayWithUserEvent. A null result clears
         * state and shows the offline or generic message.
         */
        @Override
        protected void onPostExecute(MediaUriContainer mediaUriContainer)
        {
            if (mediaUriContainer != null && !mediaUriContainer.requiresUserConfirmation
                    && mediaUriContainer.mediaUri != null
            ) {
                playAudioInternal(mediaUriContainer.mediaUri, mediaUriContainer.isStreaming);
            } else if (mediaUriContainer != null) {
                cancelNotification();
                clearPlayListStatus(true);
                onPlayAudioPlayListItemTaskCancelled();
                propogateErrorStateToAudioPlayerUI();
                BusProvider.getInstance().post(new ConfirmPlayWithUserEvent(audioPlayListItem));
            } else {
                cancelNotification();
                clearPlayListStatus(true);
                onPlayAudioPlayListItemTaskFailed();
                propogateErrorStateToAudioPlayerUI();
                if (offline) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.unable_to_play_audio_file_offline_text),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.unable_to_play_audio_file_text),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Loads the full playlist in the background, without a section filter, and decides whether to
     * start playback. The section is applied only when picking the first item.
     */
    private class StartPlayListTask extends AsyncTask<Void, Void, List<AudioPlayListItem>>
    {
        private int playListId;
        private int playListSectionId;
        private boolean autoPlay;
        private boolean singleItem;

        public StartPlayListTask(int playListId, int playListSectionId, boolean autoPlay,
                                 boolean singleItem)
        {
            this.playListId = playListId;
            this.playListSectionId = playListSectionId;
            this.autoPlay = autoPlay;
            this.singleItem = singleItem;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected List<AudioPlayListItem> doInBackground(Void... voids)
        {
            return audioPlayListItemsDataHelper.getAudioPlayListItems(
                    playListId,
                    -1, // do not double filter and use playListSectionId here
                    plansDataHelper,
                    serviceTypesDataHelper,
                    planItemsDataHelper,
                    arrangementsDataHelper,
                    BaseAudioPlayerService.this);
        }

        /**
         * The current item counts as already playing when it is in the requested section, or no
         * section was given, and either belongs to the current playlist outside single-item mode
         * or appears in the new list by id. Autoplay then starts the first playable entry in the
         * section. If none qualifies, playback stops and the status flags are updated.
         */
        @Override
        protected void onPostExecute(List<AudioPlayListItem> theNewList)
        {
            updatePlayList(theNewList);
            notifyPlayListUpdated();
            boolean itemAlreadyPlaying = false;
            if (currentPlayListItem != null &&
                    (this.playListSectionId == -1
                        || this.playListSectionId == currentPlayListItem.getPlayListSectionId())) {
                if(currentPlayListId == currentPlayListItem.getPlayListId() && !singleItem) {
                    itemAlreadyPlaying = true;
                } else {
                    synchronized (playList) {
                        for (AudioPlayListItem audioPlayListItem: playList) {
                            if (audioPlayListItem.getId() == currentPlayListItem.getId()) {
                                itemAlreadyPlaying = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (playList.size() > 0 && autoPlay && !itemAlreadyPlaying) {
                int nextPlayableIndex = findNextPlayableItemIndex(-1, playListSectionId);
                if (nextPlayableIndex != -1) {
                    playAudio(nextPlayableIndex);
                } else {
                    stopAudio(true, false, true);
                }
            }
        }
    }

    /**
     * Reads title, artist and album from the cached file in the background and broadcasts them
     * with the duration, position and playing flag under the given music action. Errors while
     * reading are swallowed, so the broadcast still goes out with whatever was gathered.
     */
    private class BroadcastAudioPlaylistItemInfoTask extends AsyncTask<Void, Void, AudioInfo>
    {

        private String action;
        private AudioPlayListItem audioPlayListItem;
        private long duration;
        private long position;
        private boolean playingStatus;
        private AudioAttachmentCache audioAttachmentCache
            =CacheFactory.getInstance().createAudioAttachmentCache();

        public BroadcastAudioPlaylistItemInfoTask(String action,
                                                  AudioPlayListItem audioPlayListItem,
                                                  long duration, long position, boolean playingStatus)
        {
            this.action = action;
            this.audioPlayListItem = audioPlayListItem;
            this.duration = duration;
            this.position = position;
            this.playingStatus = playingStatus;
        }

        @Override
        protected AudioInfo doInBackground(Void... voids)
        {
            AudioInfo audioInfo = new AudioInfo();
            if (audioPlayListItem != null) {
                try {
                    String cacheKey = audioPlayListItem.getAttachment().generateCacheKey();
                    if (audioAttachmentCache.isInCache(BaseAudioPlayerService.this, cacheKey)) {
                        MediaMetadataRetriever mediaMetadataRetriever =
                                new MediaMetadataRetriever();
                        try {
                            Uri mediaUri = audioAttachmentCache.getCacheEntryResource(
                                    BaseAudioPlayerService.this, cacheKey, false);
                            mediaMetadataRetriever.setDataSource(BaseAudioPlayerService.this, mediaUri);
                            audioInfo.setTrack(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
                            audioInfo.setArtist(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                            audioInfo.setAlbum(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                        } finally {
                            mediaMetadataRetriever.release();
                        }
                    }
                } catch (Exception e) { }
            }
            return audioInfo;
        }

        @Override
        protected void onPostExecute(AudioInfo audioInfo)
        {
            Bundle bundle = new Bundle();
            Intent i = new Intent();
            i.setAction(action);

            if (audioInfo.getTrack() != null) {
                bundle.putString("track", audioInfo.getTrack());
            }

            if (audioInfo.getArtist() != null) {
                bundle.putString("artist", audioInfo.getArtist());
            }

            if (audioInfo.getAlbum() != null) {
                bundle.putString("album", audioInfo.getAlbum());
            }

            bundle.putLong("duration", duration);
            bundle.putLong("position", position);
            bundle.putBoolean("playing", playingStatus);

            bundle.putString("scrobbling_source", getPackageName());
            i.putExtras(bundle);

            sendBroadcast(i);
        }
    }

    private class DownloadAudioPlayListItemTask extends AsyncTask<Void, Integer, Boolean>
    {
        private AudioPlayListItem audioPlayListItem;
        private boolean confirmedDownload;
        private boolean offline = false;

        public DownloadAudioPlayListItemTask(AudioPlayListItem audioPlayListItem,
                                         boolean confirmedDownload)
        {
            this.audioPlayListItem = audioPlayListItem;
            this.confirmedDownload = confirmedDownload;
        }

        /**
         * Applies the same rule as playback: an unconfirmed rehearsal mix that is not viewable and
         * has never been played needs confirmation. Every other item is queued for caching.
         * Returns whether to ask the user.
         */
        @Override
        protected Boolean doInBackground(Void... voids)
        {
            boolean requiresUserConfirmation = false;
            Attachment attachment = audioPlayListItem.getAttachment();

            if (ApiUtils.getInstance().isNetworkAvailable(
                    getApplicationContext())
            ) {
                if (confirmedDownload || !attachment.isRehearsalMix()
                        || audioPlayListItem.isViewable()
                        || attachmentApi.getAttachmentPlayed(BaseAudioPlayerService.this, attachment) != null) {
                    apiServiceHelper.cacheAudioAttachment(BaseAudioPlayerService.this, attachment);
                } else {
                    requiresUserConfirmation = true;
                }
            } else {
                offline = true;
            }

            return requiresUserConfirmation;
        }

        /**
         * Offline shows a toast. Otherwise a required confirmation posts
         * ConfirmDownloadWithUserEvent for the main thread to handle.
         */
        @Override
        protected void onPostExecute(Boolean requiresUserConfirmation)
        {
            if (offline) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.unable_to_download_audio_file_offline_text),
                        Toast.LENGTH_SHORT).show();
            } else if (requiresUserConfirmation) {
                BusProvider.getInstance().post(new ConfirmDownloadWithUserEvent(audioPlayListItem));
            }
        }
    }

    private class DownloadAudioPlayListItemsTask extends  AsyncTask<Void, Integer, Void>
    {
        private boolean offline = false;

        @Override
        protected Void doInBackground(Void... voids)
        {
            if (ApiUtils.getInstance().isNetworkAvailable(
                    getApplicationContext())
            ) {
                List<AudioPlayListItem> playListCopy;
                synchronized (playList) {
                    playListCopy = new ArrayList<>(playList);
                }
                for (AudioPlayListItem item : playListCopy) {
                    Attachment attachment = item.getAttachment();
                    if (item.isDownloadable()) {
                        apiServiceHelper.cacheAudioAttachment(BaseAudioPlayerService.this, attachment);
                    }
                }
            } else {
                offline = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            if (offline) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.unable_to_download_audio_file_offline_text),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives artwork loaded by updateMetadata. Results are dropped once no item is current, such
     * as after a stop.
     */
    private final ImageLoadingListener artworkImageLoadingListener
            = new SimpleImageLoadingListener()
    {
        private boolean shouldUpdateMetadataArt()
        {
            return currentPlayListItem != null;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            if (shouldUpdateMetadataArt()) {
                updateArtWorkInfo(imageUri, loadedImage);
            }
        }
    };
}
