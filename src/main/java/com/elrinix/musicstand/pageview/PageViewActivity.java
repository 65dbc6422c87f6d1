/*
 * Hosts the full-screen sheet-music page viewer. onCreate picks a dark or light theme from a
 * stored preference and checks that a cache directory exists. It then builds a PDF page renderer
 * sized to half the screen's longest side, with an image cache, and on first creation adds either
 * a song-attachment page fragment or a plan page fragment, plus a hidden media player toolbar
 * fragment. Child fragments reach the renderer through getImageWorker and the toolbar through the
 * controller interfaces, and produceImageCache hands the cache to bus subscribers. Between
 * onResume and onPause the scoped bus runs and a connectivity receiver is registered, so a
 * connectivity change that finds a network starts offline synchronization.
 */
package com.elrinix.musicstand.pageview;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.MusicStandKeyEventActivity;
import com.elrinix.musicstand.activities.events.ToolbarTitleClickedEvent;
import com.elrinix.musicstand.animation.ViewAnimationHelper;
import com.elrinix.musicstand.application.ScopedBus;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.audioplayer.events.MediaPlayingStateChangedEvent;
import com.elrinix.musicstand.audioplayer.ui.MediaPlayerToolbarFragment;
import com.elrinix.musicstand.audioplayer.ui.MediaPlayerToolbarVisibilityController;
import com.elrinix.musicstand.bitmaputil.ImageCache;
import com.elrinix.musicstand.bitmaputil.ImagePdfPageRenderer;
import com.elrinix.musicstand.bitmaputil.ImageWorker;
import com.elrinix.musicstand.events.ImageCacheAvailableEvent;
import com.elrinix.musicstand.help.HelpActivity;
import com.elrinix.musicstand.pageview.annotations.PageAnnotationsFragment;
import com.elrinix.musicstand.pageview.events.PageViewClosingEvent;
import com.elrinix.musicstand.settings.SettingsActivity;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import com.squareup.otto.Produce;

public class PageViewActivity extends MusicStandKeyEventActivity
    implements
    ImageWorker.ImageWorkerProvider,
    MediaPlayerToolbarVisibilityController,
    PageViewToolbarController {

  private static final String TAG = PageViewActivity.class.getName();

  /**
   * Builds the intent for viewing a plan item's pages; onCreate reads these same extra keys back,
   * defaulting the ints to 0 and online to true when a key is absent.
   */
  public static Intent createViewFromPlanIntent(
      boolean online,
      int serviceTypeId,
      int planId,
      int planItemId,
      Context context) {
    Intent intent = new Intent(context, PageViewActivity.class);
    intent.putExtra("service_type_id", serviceTypeId);
    intent.putExtra("online", online);
    intent.putExtra("plan_id", planId);
    intent.putExtra("plan_item_id", planItemId);
    return intent;
  }

  /**
   * Builds the intent for viewing one song's PDF attachment; a non-null attachment id is what
   * makes onCreate choose the song fragment over the plan fragment, so the key strings here must
   * match the ones onCreate reads.
   */
  public static Intent createViewFromSongIntent(String pdfAttachmentId, int songId, int arrangementId, Context context) {
    Intent intent = new Intent(context, PageViewActivity.class);
    intent.putExtra("attachment_id", pdfAttachmentId);
    intent.putExtra("song_id", songId);
    intent.putExtra("arrangement_id", arrangementId);
    return intent;
  }

  /**
   * Shown when onCreate finds no usable cache directory; the dialog cannot be cancelled, so its
   * only exit is the button, which finishes the activity.
   */
  private void displayStorageNotAvailableDialog() {
    AlertDialog alertDialog = new AlertDialog.Builder(this,
        UserAlertUtils.getAlertDialogThemeResourceId(this)).setCancelable(false).setTitle(R.string.no_device_storage_title)
        .setMessage(R.string.no_device_storage_note).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        }).create();
    alertDialog.show();
  }

  private void registerReceivers() {
    // Called from onResume and paired with unregisterReceivers in onPause, which keeps
    // registration balanced, since unregistering a receiver that is not registered throws.
    registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  private void setupMediaPlayerToolbar() {
    // The container starts hidden and only showMediaPlayerToolbar reveals it.
    mediaPlayerToolbarContainer.setVisibility(View.GONE);
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    // Added under its TAG so show and hide can look it up; while the fragment is not found, those
    // methods skip the flag and animation but still post their event.
    ft.replace(R.id.media_player_toolbar_container, MediaPlayerToolbarFragment.newInstance(),
        MediaPlayerToolbarFragment.TAG);
    ft.commit();
  }

  private void showInputDeviceStatusChangedToast(int resId) {
    CharSequence text = getString(resId);
    Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.BOTTOM, 0, 0);
    toast.show();
  }

  private void startHelpActivity() {
    Intent newHelpIntent = new Intent().setClass(this, HelpActivity.class);
    startActivity(newHelpIntent);
  }

  private void startSettingsActivity() {
    Intent newSettingsIntent = new Intent().setClass(this, SettingsActivity.class);
    startActivity(newSettingsIntent);
  }

  private void unregisterReceivers() {
    unregisterReceiver(mConnReceiver);
  }

  @Override
  public ImageWorker getImageWorker() {
    // Null until onCreate builds the renderer, and it stays null if onCreate returned early at the
    // storage check.
    return mImageWorker;
  }

  @Override
  public void hideMediaPlayerToolbar() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    // The flag and animation change only when the toolbar fragment exists, but the stopped-playing
    // event is posted in every case.
    Fragment mediaPlayerToolbarFragment = fragmentManager.findFragmentByTag(MediaPlayerToolbarFragment.TAG);
    if (mediaPlayerToolbarFragment != null) {
      mediaPlayerToolbarShowing = false;
      ViewAnimationHelper.hideView(mediaPlayerToolbarContainer, true,
          getResources().getInteger(R.integer.current_playlist_item_section_animation_duration));
    }
    BusProvider.getInstance().post(new MediaPlayingStateChangedEvent(false));
  }

  @Override
  public void hideToolbar() {
    // The action bar is hidden when present, and the system UI is hidden either way.
    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }
    hideSystemUI();
  }

  @Override
  public boolean isToolbarShowing() {
    if (getSupportActionBar() != null) {
      return getSupportActionBar().isShowing();
    }
    // Without an action bar the toolbar counts as hidden.
    return false;
  }

  @Override
  public void onBackPressed() {
    // check if annotations are active
    PageAnnotationsFragment pageAnnotationsFragment = (PageAnnotationsFragment)
        getSupportFragmentManager().findFragmentByTag(PageAnnotationsFragment.TAG);
    if (pageAnnotationsFragment != null) {
      // if so, exit those annotations instead
      pageAnnotationsFragment.endAnnotations();
    } else {
      // Reached only when no annotation session is open: the closing event goes out on the bus
      // before the default back handling runs.
      BusProvider.getInstance().post(new PageViewClosingEvent());
      super.onBackPressed();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    int newHardKeyboardHidden = newConfig.hardKeyboardHidden;
    // hardKeyboardHidden holds the last seen value, seeded in onCreate, so a toast shows only on a
    // real change; any value other than NO or YES is stored without a toast.
    if (newHardKeyboardHidden != hardKeyboardHidden) {
      hardKeyboardHidden = newHardKeyboardHidden;
      if (newHardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
        showInputDeviceStatusChangedToast(R.string.input_device_connected_toast_text);
      } else if (newHardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        showInputDeviceStatusChangedToast(R.string.input_device_disconnected_toast_text);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Captured first so onConfigurationChanged has a baseline to compare against.
    hardKeyboardHidden = getResources().getConfiguration().hardKeyboardHidden;
    SharedPreferences dataSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Dark mode is the default when the preference was never written.
    boolean darkModeIsActive = dataSharedPreferences.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
    // The theme is set before super.onCreate and setContentView so the views inflated below use
    // it.
    if (darkModeIsActive) {
      setTheme(R.style.MusicStandPageViewStyleDark);
    } else {
      setTheme(R.style.MusicStandPageViewStyle);
    }
    setFullScreen(true);
    super.onCreate(savedInstanceState);
    setToggleMetronomeAllowed(true);

    Intent intent = getIntent();
    // Missing extras fall back to online=true and ids of 0; only the attachment id can be null,
    // and a null there selects the plan fragment below.
    boolean isOnline = intent.getBooleanExtra("online", true);
    int serviceTypeId = intent.getIntExtra("service_type_id", 0);
    int planId = intent.getIntExtra("plan_id", 0);
    int planItemId = intent.getIntExtra("plan_item_id", 0);
    String pdfAttachmentId = intent.getStringExtra("attachment_id");
    int songId = intent.getIntExtra("song_id", 0);
    int arrangementId = intent.getIntExtra("arrangement_id", 0);

    setContentView(R.layout.page_view_main);

    titleTextView = (TextView) findViewById(R.id.toolbar_title);
    titleTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BusProvider.getInstance().post(new ToolbarTitleClickedEvent());
      }
    });
    // The title is shown by the clickable titleTextView, so the action bar's own title is turned
    // off to avoid showing it twice.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    if (darkModeIsActive) {
      mDecorView = getWindow().getDecorView();
      // In dark mode the window background is tinted with the overlay color; SRC_ATOP draws the
      // color only where the background is already drawn, keeping its alpha.
      mDecorView.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.dark_mode_page_overlay_color), PorterDuff.Mode.SRC_ATOP);
    }

    // external storage presence check for image caching
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
        !Environment.isExternalStorageRemovable()) {
      // When external storage is mounted or not removable, the external cache dir must exist;
      // otherwise the internal cache dir is required. Either failure shows the blocking dialog and
      // returns before the renderer, fragments and bus registration are set up, which leaves
      // mImageWorker null for the later null checks.
      if (getExternalCacheDir() == null) {
        displayStorageNotAvailableDialog();
        return;
      }
    } else if (getCacheDir() == null) {
      displayStorageNotAvailableDialog();
      return;
    }
    // end check

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    // Example: a 1080x1920 display gives longest = 1920 and imageSize = 960, the size handed to
    // the renderer.
    int longest = (metrics.heightPixels > metrics.widthPixels) ?
        metrics.heightPixels : metrics.widthPixels;
    int imageSize = (longest / 2);

    ImageCache.ImageCacheParams cacheParams =
        new ImageCache.ImageCacheParams(this, "images");
    // The cache is named "images" and its memory share is set to 0.25.
    cacheParams.setMemCacheSizePercent(0.25f);

    mImageWorker = new ImagePdfPageRenderer(this, imageSize);
    mImageWorker.addImageCache(getSupportFragmentManager(), cacheParams);
    mImageWorker.setImageFadeIn(false);

    mediaPlayerToolbarContainer = (ViewGroup) findViewById(R.id.media_player_toolbar_container);

    // Fragments are added only on first creation, because after a restore the fragment manager
    // brings the page and toolbar fragments back itself, and adding them again would duplicate
    // them.
    if (savedInstanceState == null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      Fragment pageViewFragment = fragmentManager.findFragmentByTag(PageViewFragment.TAG);
      if (pageViewFragment != null) {
        // Only logged; the replace below still swaps in a fresh fragment.
        Log.d(TAG, "Page view fragment already exists!");
      }
      FragmentTransaction ft = fragmentManager.beginTransaction();
      if (pdfAttachmentId != null) {
        ft.replace(R.id.mainContainer,
            PageViewFragment.newInstance(pdfAttachmentId, songId, arrangementId),
            PageViewFragment.TAG);
      } else {
        ft.replace(R.id.mainContainer,
            PageViewFragment.newInstance(isOnline, serviceTypeId, planId, planItemId),
            PageViewFragment.TAG);
      }
      ft.commit();
      setupMediaPlayerToolbar();
    }

    // Registered at the end of onCreate, after mImageWorker is built, so the image cache event
    // produced on registration carries the renderer's cache.
    scopedBus.register(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.page_view_main_menu, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mImageWorker != null) {
      // Tells pending image work to stop before the cache is closed.
      mImageWorker.setExitTasksEarly(true);
      mImageWorker.closeCache();
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();  // Always call the superclass method first
    Log.w(TAG, "Low memory...");
    if (mImageWorker != null) {
      Log.w(TAG, "Attempting to clear the image cache to free memory.");
      mImageWorker.clearCache();
    }
  }

  @Override
  public void onMediaPlayerToolbarLayoutChanging() {
    // TransitionManager exists only from API 19 (KitKat), so earlier versions change the toolbar
    // layout without an animated transition.
    if (AndroidRuntimeUtils.hasKitKat()) {
      TransitionManager.beginDelayedTransition(mediaPlayerToolbarContainer);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.help:
        startHelpActivity();
        return true;
      case R.id.main_settings:
        startSettingsActivity();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mImageWorker != null) {
      // Writes pending cache data out while the activity leaves the foreground.
      mImageWorker.flushCache();
    }
    // Reverses onResume: the bus is paused and the receiver removed, so no bus events or
    // connectivity broadcasts are handled while paused.
    scopedBus.paused();
    unregisterReceivers();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  public void onResume() {
    super.onResume();
    scopedBus.resumed();
    registerReceivers();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @TargetApi(14)
  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // Only the COMPLETE trim level clears the cache; lighter levels leave it intact.
    if (level == TRIM_MEMORY_COMPLETE) {
      if (mImageWorker != null) {
        Log.w(TAG, "Attempting to clear the image cache to free memory.");
        mImageWorker.clearCache();
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  @Produce
  public ImageCacheAvailableEvent produceImageCache() {
    // When the renderer was never built the event carries a null cache, so subscribers must handle
    // null.
    ImageCache imageCache = null;
    if (mImageWorker != null) {
      imageCache = mImageWorker.getImageCache();
    }
    return new ImageCacheAvailableEvent(imageCache);
  }

  @Override
  public void setToolbarTitle(String title) {
    // Requires onCreate to have run, since titleTextView is assigned there.
    titleTextView.setText(title);
  }

  @Override
  public void showMediaPlayerToolbar() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment mediaPlayerToolbarFragment = fragmentManager.findFragmentByTag(MediaPlayerToolbarFragment.TAG);
    // Mirrors hideMediaPlayerToolbar: the flag and reveal animation depend on the fragment
    // existing, and the playing event is posted in every case.
    if (mediaPlayerToolbarFragment != null) {
      mediaPlayerToolbarShowing = true;
      ViewAnimationHelper.showView(mediaPlayerToolbarContainer, true,
          getResources().getInteger(R.integer.current_playlist_item_section_animation_duration));
    }
    BusProvider.getInstance().post(new MediaPlayingStateChangedEvent(true));
  }

  @Override
  public void showToolbar() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().show();
    }
    showSystemUI();
  }

  /**
   * Registered once in onCreate, then paused and resumed along with the activity.
   */
  private final ScopedBus scopedBus = new ScopedBus();

  private boolean mediaPlayerToolbarShowing = false;

  private TextView titleTextView;

  /**
   * Last seen Configuration.hardKeyboardHidden value, used to detect a keyboard being attached or
   * detached.
   */
  private int hardKeyboardHidden;

  private ImagePdfPageRenderer mImageWorker;
  private ViewGroup mediaPlayerToolbarContainer;

  private View mDecorView;

  /**
   * Used only by mConnReceiver to start offline synchronization.
   */
  private ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();

  private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      ApiUtils apiUtils = ApiUtils.getInstance();
      // Connectivity broadcasts arrive on losing as well as gaining a network, so the availability
      // check keeps synchronization from starting while offline.
      if (apiUtils.isNetworkAvailable(PageViewActivity.this)) {
        apiServiceHelper.startOfflineSynchronization(PageViewActivity.this);
      }
    }
  };
}
