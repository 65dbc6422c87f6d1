/*
 * Application subclass that sets up process-wide services at start: event logging, two image
 * loaders, leak detection, syncing of the staging preference, notification channels and
 * registration on the Otto bus. It also serves as the React Native host with a fixed package list
 * and as the WorkManager configuration provider. On the bus it binds to the audio player service
 * when a play event arrives and unbinds on an eject event, with boundToAudioService tracking the
 * state between the two. The constructor stores the instance in a static field so getContext() can
 * return it anywhere in the process.
 */
package com.elrinix.musicstand.application;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.ViewConfiguration;

import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.elrinix.musicstand.R;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.audioplayer.AlbumArtDownloader;
import com.elrinix.musicstand.audioplayer.AlbumArtworkImageLoader;
import com.elrinix.musicstand.audioplayer.AudioPlayerUtils;
import com.elrinix.musicstand.audioplayer.events.EjectAudioEvent;
import com.elrinix.musicstand.audioplayer.events.PlayAudioEvent;
import com.elrinix.musicstand.settings.SettingsUtils;
import com.elrinix.musicstand.songs.SongsHelperReactPackage;
import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.squareup.leakcanary.LeakCanary;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MusicStandApplication extends MultiDexApplication implements SharedPreferences.OnSharedPreferenceChangeListener,
        ReactApplication, Configuration.Provider {

    /**
     * Assigned in the constructor, so getContext() returns null only before Android creates the
     * Application object.
     */
    private static MusicStandApplication instance;

    /**
     * Set after a bind and cleared after an unbind, so an eject event with no earlier play event
     * does nothing.
     */
    protected boolean boundToAudioService = false;

    /**
     * Both callbacks are empty. The object matters only as the handle given to both the bind and
     * the unbind call, because Android matches an unbind to its binding by this same
     * ServiceConnection instance.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public MusicStandApplication() {
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    private final ReactNativeHost mReactNativeHost =
            new ReactNativeHost(this) {
                @Override
                public boolean getUseDeveloperSupport() {
                    // With developer support off, React Native loads the packaged JavaScript
                    // bundle rather than fetching it from a development server.
                    return false;
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    // ApiHelperReactPackage here supplies the "ApiHelper" native module that
                    // JavaScript calls.
                    return Arrays.<ReactPackage>asList(
                            new MainReactPackage(),
                            new ApiHelperReactPackage(),
                            new SongsHelperReactPackage(),
                            new RNScreensPackage(),
                            new SafeAreaContextPackage()
                    );
                }

                @Override
                protected String getJSMainModuleName() {
                    // Name of the JavaScript entry module that the bundle starts from.
                    return "index";
                }
            };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // The minimum level is compared against android.util.Log priorities, so WorkManager drops
        // messages below that priority.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(5)
                .build();
    }

    private static void initImageLoader(Context context) {
        // The memory cache gets one eighth of the maximum heap. For example, a 256 MB maximum heap
        // gives 32 MB, which is 33554432 bytes.
        final int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        LruMemoryCache albumArtOnDiskCache = new LruMemoryCache(memoryCacheSize);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Five download threads, with LIFO order so the most recently queued request runs first.
        // The disk cache is capped at 10 MB (10485760 bytes), with file names built as MD5 hashes
        // of the image URI.
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .threadPriority(3)
                .memoryCache(albumArtOnDiskCache)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(10 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new AlbumArtDownloader(context))
                .defaultDisplayImageOptions(options)
                .build();

        // The shared loader must be initialised before any display call is made on it.
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().handleSlowNetwork(true);

        // This second loader is built like the first, except for its own cache object and
        // cacheOnDisk(false) in the options. It goes to AlbumArtworkImageLoader, not to the shared
        // ImageLoader instance.
        WeakMemoryCache tempAlbumArtDiscCache = new WeakMemoryCache();
        DisplayImageOptions albumArtOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
        // A WeakMemoryCache holds bitmaps only through weak references, so any garbage collection
        // may drop them.
        final ImageLoaderConfiguration albumArtConfig = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .threadPriority(3)
                .memoryCache(tempAlbumArtDiscCache)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(10 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new AlbumArtDownloader(context))
                .defaultDisplayImageOptions(albumArtOptions)
                .build();

        AlbumArtworkImageLoader.getInstance().init(albumArtConfig);
        AlbumArtworkImageLoader.getInstance().handleSlowNetwork(true);
    }


    @Override
    public void onCreate() {
        // Must run first so the base application, including multidex support, is set up before any
        // other step.
        super.onCreate();

        ApplicationUtils.installProviderIfNeeded(this);

        EventLogUtils.getInstance().initEventLogUtils(this);

        // Passes this same object, because the constructor has already stored it in instance.
        initImageLoader(MusicStandApplication.getContext());

        LeakCanary.install(this);

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        // SharedPreferences keeps listeners only weakly, which works here because the Application
        // object lives for the whole process.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Sets the staging flag once at start; later changes arrive through
        // onSharedPreferenceChanged.
        ApiConstants.setIsStaging(SettingsUtils.isStagingSettingEnabled((this)));

        if (AndroidRuntimeUtils.hasIceCreamSandwich()) {
            try {
                // Clears the private sHasPermanentMenuKey flag through reflection so that
                // hasPermanentMenuKey() reports false for this configuration. Any failure in these
                // steps is ignored and startup continues.
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class
                        .getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception e) {
            }
        }

        if (AndroidRuntimeUtils.hasO()) {

            // Notification channels exist only from Android O on, which is why this block is
            // version-gated. Posted notifications must use these exact channel IDs, and creating a
            // channel that already exists does not create a second one.
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel("media_player_notification_channel_id", "Media Player",
                        NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("Media player notifications are displayed on this channel");
                notificationManager.createNotificationChannel(notificationChannel);
                notificationChannel = new NotificationChannel("metronome_notification_channel_id", "Metronome",
                        NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("Metronome notifications are displayed on this channel");
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Registered after all setup, so the play and eject handlers can run only once the
        // services above are ready.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs,
                                          String key) {
        // Only the staging key is handled, and a missing value counts as false. All other keys are
        // ignored.
        if (key.equals(getResources().getString(R.string.is_staging_preference_key))) {
            ApiConstants.setIsStaging(prefs.getBoolean(key, false));
        }
    }

    @Subscribe
    public void onPlayAudio(PlayAudioEvent event) {
       processPlayAudioEvent();
    }

    protected void processPlayAudioEvent() {
        // Binds on every play event whether or not a binding already exists, then marks the
        // service as bound.
        AudioPlayerUtils.bindToAudioPlayerService(this, mConnection);
        boundToAudioService = true;
    }

    @Subscribe
    public void onEjectAudio(EjectAudioEvent event) {
        processEjectAudioEvent();
    }

    protected void processEjectAudioEvent() {
        if (boundToAudioService) {
            AudioPlayerUtils.unbindFromAudioPlayerService(this, mConnection);
            // Clearing the flag makes a repeated eject event do nothing until the next play event.
            boundToAudioService = false;
        }
    }
}
