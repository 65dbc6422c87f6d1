/*
 * Main screen of the app: it hosts a navigation drawer, a main container that shows either a start
 * screen or a plan's detail, and a media player toolbar along the bottom. onCreate picks the
 * theme, checks that a cache directory exists, builds the PDF page image renderer, and then either
 * opens a plan passed in by a view-plan intent or does a normal start with sync and a notification
 * permission request. Logout runs through two loaders: loader 1 checks for a saved login and shows
 * a dialog, and loader 0 stores a SavedLogin snapshot before credentials are cleared. MediaRouter
 * callbacks start a Cast remote display service for a selected device, and lifecycle methods pair
 * receiver and bus registration.
 */
package com.elrinix.musicstand.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteDialogFactory;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.common.api.Status;
import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.interfaces.LinkAnotherAccountInterface;
import com.elrinix.musicstand.activities.interfaces.LoginInterface;
import com.elrinix.musicstand.activities.interfaces.LogoutInterface;
import com.elrinix.musicstand.activities.interfaces.NavigationDrawerAware;
import com.elrinix.musicstand.activities.interfaces.PlanDetailDisplayInterface;
import com.elrinix.musicstand.activities.interfaces.SwitchAccountsInterface;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.animation.ViewAnimationHelper;
import com.elrinix.musicstand.application.ScopedBus;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.audioplayer.AudioPlayerUtils;
import com.elrinix.musicstand.audioplayer.events.MediaPlayingStateChangedEvent;
import com.elrinix.musicstand.audioplayer.ui.MediaPlayerToolbarFragment;
import com.elrinix.musicstand.audioplayer.ui.MediaPlayerToolbarVisibilityController;
import com.elrinix.musicstand.bitmaputil.ImageCache;
import com.elrinix.musicstand.bitmaputil.ImagePdfPageRenderer;
import com.elrinix.musicstand.bitmaputil.ImageWorker;
import com.elrinix.musicstand.events.LogoutEvent;
import com.elrinix.musicstand.events.NavigationDrawerClosedEvent;
import com.elrinix.musicstand.events.NavigationDrawerOpenedEvent;
import com.elrinix.musicstand.fragments.InitialFragment;
import com.elrinix.musicstand.fragments.MusicStandAlertDialogFragment;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.currentvalues.CurrentValuesDataHelper;
import com.elrinix.musicstand.plans.plandetail.PlanDetailFragment;
import com.elrinix.musicstand.services.PageViewPresentationService;
import com.elrinix.musicstand.services.ServiceResultHolder;
import com.elrinix.musicstand.services.ServicesUtils;
import com.elrinix.musicstand.sessions.P2PSessionManager;
import com.elrinix.musicstand.sessions.P2PSessionManagerFactory;
import com.elrinix.musicstand.sessions.SessionsHelper;
import com.elrinix.musicstand.sidemenu.LinkAnotherAccountActivity;
import com.elrinix.musicstand.sidemenu.SideMenuParentFragment;
import com.elrinix.musicstand.sidemenu.events.LogoutCleanupEvent;
import com.elrinix.musicstand.sidemenu.events.ShowSongsTabEvent;
import com.elrinix.musicstand.songs.SongsDisplayInterface;
import com.elrinix.musicstand.songs.SongsInstructionsDisplayInterface;
import com.elrinix.musicstand.views.CustomMediaRouteDialogFactory;
import com.elrinix.musicstand.whatsnew.WhatsNewActivity;
import com.elrinix.musicstand.whatsnew.WhatsNewUtils;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.OrganizationApiProcessorService;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.content.login.loaders.SaveSavedLoginLoader;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.OAuthTokenProvider;
import com.elrinix.pco.models.SavedLogin;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

/**
 * Acts as the callback target for its fragments through the listed interfaces, so fragments reach
 * drawer, toolbar, login, logout and plan navigation through this activity rather than touching
 * its views.
 */
public class PlanningCenterMusicStandActivity extends MusicStandKeyEventActivity
        implements PlanDetailDisplayInterface, LogoutInterface, LoginInterface,
        ImageWorker.ImageWorkerProvider, NavigationDrawerAware, SongsDisplayInterface, SongsInstructionsDisplayInterface,
        SwitchAccountsInterface, MediaPlayerToolbarVisibilityController, LinkAnotherAccountInterface {

    /**
     * Created in onCreate only after the storage check passes, and handed to fragments through
     * getImageWorker; it stays null if onCreate returned early at the storage dialog.
     */
    private ImagePdfPageRenderer mImageWorker;
    private boolean mediaPlayerToolbarContainerShowing = false;

    /**
     * Taken from the factory's shared instance, so the same session is closed by every logout and
     * receives plan changes from showPlanDetailFragment.
     */
    private final P2PSessionManager sessionManager = P2PSessionManagerFactory.getInstance().getSessionManager();

    private final MediaRouteDialogFactory mediaRouteDialogFactory = new CustomMediaRouteDialogFactory();

    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;

    /**
     * Set from the selected route's extras and cleared when the route is unselected, when the
     * remote display errors, or when its session ends.
     */
    private CastDevice mSelectedDevice;

    private ViewGroup mainContent;

    private View leftNavigationDrawer;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View songsTabInstructionContainer;

    private ViewGroup mediaPlayerToolbarContainer;

    /**
     * Kept so onPause can dismiss whichever logout dialog is open; each finished saved-login load
     * replaces it.
     */
    private AlertDialog logoutAlertDialog;

    /**
     * Registered at the end of onCreate, then paused and resumed together with the activity in
     * onPause and onResume.
     */
    private final ScopedBus scopedBus = new ScopedBus();

    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory
            .getInstance().createOrganizationDataHelper();
    private final SavedLoginsDataHelper savedLoginsDataHelper = SharedDataHelperFactory
            .getInstance().createSavedLoginsDataHelper();
    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory
            .getInstance().createPeopleDataHelper();
    private final CurrentValuesDataHelper currentValuesDataHelper =
            MusicStandDataHelperFactory.getInstance().createCurrentValuesDataHelper();

    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();

    private View songsTabInstructionsBoxContainer;
    private View songsTabInstructionsBox;
    /**
     * Mirrors the drawer's slide offset, from 0 when closed to 1 when open, and is saved in
     * onSaveInstanceState; a drawer left half open saves 0.5, and the instructions box gets alpha
     * 0.5 again after recreation.
     */
    private float songsInstructionsBoxAlpha;

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started; the grant result is ignored, so a denial has no effect here.
     */
    private final ActivityResultLauncher<String> notificationPermissionRequestLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {});

    /**
     * Registered in onResume and unregistered in onPause, so it only acts while the activity is in
     * the foreground; each connectivity broadcast that finds a network starts offline
     * synchronization.
     */
    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ApiUtils.getInstance().isNetworkAvailable(
                    PlanningCenterMusicStandActivity.this)) {
                apiServiceHelper.startOfflineSynchronization(PlanningCenterMusicStandActivity.this);
            }
        }
    };

    /**
     * Callbacks for loader id 1, started by logout(); the loader looks up saved logins for the
     * current person and organization, and the result decides which logout dialog is shown.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> savedLoginLoaderHandler = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return savedLoginsDataHelper.createSavedLoginLoader(PlanningCenterMusicStandActivity.this, peopleDataHelper.getCurrentPersonId(PlanningCenterMusicStandActivity.this), organizationDataHelper.getCurrentOrganizationId(PlanningCenterMusicStandActivity.this));
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A non-empty cursor means a saved login already exists, so the dialog offers Logout,
            // which still goes through initiateSaveLoginInfo to store a fresh snapshot, and
            // Cancel; both dialogs are non-cancelable, so the user must pick a button.
            if (data != null && data.getCount() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlanningCenterMusicStandActivity.this, UserAlertUtils.getAlertDialogThemeResourceId(PlanningCenterMusicStandActivity.this));
                builder.setTitle(R.string.logout_title)
                        .setMessage(getString(R.string.logout_note))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.logout_logout_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                initiateSaveLoginInfo();
                            }
                        })
                        .setNegativeButton(getString(R.string.logout_cancel_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // Stored in the field so onPause can dismiss it.
                logoutAlertDialog = builder.create();
                logoutAlertDialog.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlanningCenterMusicStandActivity.this, UserAlertUtils.getAlertDialogThemeResourceId(PlanningCenterMusicStandActivity.this));
                builder.setTitle(R.string.logout_title)
                        .setMessage(getString(R.string.logout_saved_note))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.logout_logout_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                performLogout(null);
                            }
                        })
                        .setNeutralButton(getString(R.string.logout_save_and_logout_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                initiateSaveLoginInfo();
                            }
                        })
                        .setNegativeButton(getString(R.string.logout_cancel_label), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                logoutAlertDialog = builder.create();
                logoutAlertDialog.show();
            }
            // Destroying loader 1 stops the loader manager from delivering this finished cursor
            // again later, which would show the dialog a second time; the next logout() call
            // restarts it fresh.
            LoaderManager.getInstance(PlanningCenterMusicStandActivity.this).destroyLoader(1);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Callbacks for loader id 0, started only by initiateSaveLoginInfo; args must not be null and
     * must carry the "saved_login" parcelable that the loader writes through
     * savedLoginsDataHelper.
     */
    private final LoaderManager.LoaderCallbacks<Boolean> saveSavedLoginLoaderHandler = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            SavedLogin savedLogin = (SavedLogin) args.getParcelable("saved_login");
            return new SaveSavedLoginLoader(PlanningCenterMusicStandActivity.this, savedLogin, savedLoginsDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            // Logout only follows a true result; a null or false result leaves the user logged in
            // with no message.
            if (data != null && data.booleanValue()) {
                PlanningCenterMusicStandActivity.this.performLogout(null);
            }
            // Destroyed so a later save starts a new load rather than receiving this finished
            // result again.
            LoaderManager.getInstance(PlanningCenterMusicStandActivity.this).destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    /**
     * Active only when it was registered in onCreate, which happens on KitKat and newer.
     */
    private final MediaRouter.Callback mMediaRouterCallback =
            new MediaRouter.Callback() {
                @Override
                public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info, int reason) {
                    // getFromBundle gives null for routes that are not Cast devices, so only a
                    // Cast route reaches the branch below.
                    mSelectedDevice = CastDevice.getFromBundle(info.getExtras());

                    if (mSelectedDevice != null) {
                        // On Android 12 and newer the remote display path is not used: the route
                        // is dropped again and an alert explains that casting is not supported;
                        // older versions start the presentation service.
                        if (AndroidRuntimeUtils.hasS()) {
                            mMediaRouter.unselect(2);
                            MusicStandAlertDialogFragment.newInstance(R.string.casting_not_supported_alert_title, R.string.casting_not_supported_alert_message).show(getSupportFragmentManager(), MusicStandAlertDialogFragment.TAG);

                        } else {
                            startCastService(mSelectedDevice);
                        }
                    }
                }

                @Override
                public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info, int reason) {
                    mSelectedDevice = null;
                }
            };

    /**
     * Cancelling authorization finishes this activity, so the main screen is never left showing
     * without a completed login; any other result keeps it running.
     */
    private final ActivityResultLauncher<Intent> startAuthorization = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            finish();
        }
    });

    /**
     * Result code 1 from the link-account screen starts the regular logout flow, including the
     * saved-login dialog; other results are ignored.
     */
    private final ActivityResultLauncher<Intent> linkAnotherAccount = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == 1) {
            logout();
        }
    });

    /**
     * Runs after the what's-new screen closes, whatever its result, so the permission prompt waits
     * until that screen is gone.
     */
    private final ActivityResultLauncher<Intent> startWhatsNew = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        requestNotificationPermission();
    });


    @Override
    public void closeNavigationDrawer() {
        drawerLayout.closeDrawer(leftNavigationDrawer);
    }

    /**
     * The songs list lives in the same left drawer, so closing the songs drawer closes that drawer
     * too.
     */
    @Override
    public void closeSongsDrawer() {
        drawerLayout.closeDrawer(leftNavigationDrawer);
    }

    /**
     * Non-cancelable, and its only button finishes the activity, because onCreate stopped before
     * building the image renderer and fragments.
     */
    private void displayStorageNotAvailableDialog() {
        new AlertDialog.Builder(this, UserAlertUtils.getAlertDialogThemeResourceId(this))
                .setCancelable(false)
                .setTitle(R.string.no_device_storage_title)
                .setMessage(R.string.no_device_storage_note)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> finish())
                .create()
                .show();
    }

    @Override
    public ImageWorker getImageWorker() {
        return mImageWorker;
    }

    /**
     * Animates the container out only when the toolbar fragment exists, but always posts a
     * not-playing state event.
     */
    @Override
    public void hideMediaPlayerToolbar() {
        Fragment mediaPlayerToolbarFragment =
                getSupportFragmentManager().findFragmentByTag(MediaPlayerToolbarFragment.TAG);

        if (mediaPlayerToolbarFragment != null) {
            mediaPlayerToolbarContainerShowing = false;
            ViewAnimationHelper.hideView(mediaPlayerToolbarContainer, true,
                    getResources().getInteger(R.integer.current_playlist_item_section_animation_duration));
        }
        BusProvider.getInstance().post(new MediaPlayingStateChangedEvent(false));
    }

    @Override
    public void hideSongsInstructions() {
        songsTabInstructionsBoxContainer.setVisibility(View.GONE);
    }

    /**
     * Resets routing to the device's default route, which drops the Cast selection that failed,
     * then shows the error toast.
     */
    private void initError() {
        Toast toast = Toast.makeText(getApplicationContext(), R.string.init_error, Toast.LENGTH_SHORT);
        mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
        toast.show();
    }

    @Override
    public void linkAnotherAccount() {
        Intent intent = LinkAnotherAccountActivity.Companion.createIntent(this);
        linkAnotherAccount.launch(intent);
    }

    /**
     * A non-null bundle carries the view-plan action and plan data into the authorization
     * activity, so the plan can still be opened after signing in; launching through
     * startAuthorization means a cancel finishes this activity.
     */
    @Override
    public void login(Bundle bundle) {
        Intent authorizeIntent =
                new Intent(PlanningCenterMusicStandActivity.this, MusicStandAuthorizationActivity.class);
        if (bundle != null) {
            authorizeIntent.setAction("com.elrinix.musicstand.ACTION_VIEW_PLAN_IN_MUSIC_STAND");
            authorizeIntent.putExtra("plan_data", bundle);
        }
        startAuthorization.launch(authorizeIntent);
    }

    @Override
    public void logout() {
        // restartLoader rather than initLoader, so each logout request runs a new saved-login
        // query even if loader 1 existed.
        LoaderManager.getInstance(PlanningCenterMusicStandActivity.this).restartLoader(1, null, savedLoginLoaderHandler);
    }

    /**
     * Uses replace, so calling it again leaves a single side menu fragment in the drawer
     * container.
     */
    private void setDrawerFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.navigation_drawer_container, SideMenuParentFragment.newInstance());
        ft.commit();
    }

    /**
     * Back first closes an open navigation drawer and only otherwise falls through to the default
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        boolean drawerOpen = drawerLayout.isDrawerOpen(leftNavigationDrawer);
        if (drawerOpen) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes to keep its drawer indicator in step with the
        // new layout.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and setContentView, or views would be
        // inflated with the manifest theme; dark mode is used when the preference was never set.
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean darkMode = sharedPreferences
                .getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
        if (darkMode) {
            setTheme(R.style.MusicStandStyleDark);
        } else {
            setTheme(R.style.MusicStandStyle);
        }

        super.onCreate(savedInstanceState);

        // With readAgain set to false, default settings are written only on the first run and
        // existing user values are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings_preferences, false);

        setContentView(R.layout.main_with_navigation_drawer);

        if (savedInstanceState != null) {
            // Restores the instructions box alpha that was saved while the drawer was partly open.
            songsInstructionsBoxAlpha = savedInstanceState.getFloat("saved_songs_instructions_box_alpha");
        }

        mainContent = findViewById(R.id.main_content);

        // Chromecast
        mMediaRouter = MediaRouter.getInstance(getApplicationContext());

        // The selector matches only Cast receivers for this app's receiver id, and the same
        // selector feeds the route button in onCreateOptionsMenu.
        mMediaRouteSelector =
                new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(getString(R.string.app_id))).build();
        // Registration is gated on KitKat, and onDestroy uses the same check to remove the
        // callback, so add and remove stay paired.
        if (AndroidRuntimeUtils.hasKitKat()) {
            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Each override acts on the drawer only when the event concerns the left navigation
        // drawer, while the options menu is rebuilt for any drawer that opens or closes.
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, R.string.left_drawer_open_description, R.string.left_drawer_close_description) {

            @Override
            public void onDrawerClosed(View view) {
                if (view == leftNavigationDrawer) {
                    super.onDrawerClosed(view);
                    BusProvider.getInstance().post(new NavigationDrawerClosedEvent());
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView == leftNavigationDrawer) {
                    super.onDrawerOpened(drawerView);
                    BusProvider.getInstance().post(new NavigationDrawerOpenedEvent());
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (drawerView == leftNavigationDrawer) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    // Fades the songs instructions box together with the drawer, reaching full
                    // opacity only when the drawer is fully open.
                    songsTabInstructionsBox.setAlpha(slideOffset);
                    songsInstructionsBoxAlpha = slideOffset;
                }
            }
        };
        // Keeps the toolbar icon from animating into an arrow while the drawer slides.
        drawerToggle.setDrawerSlideAnimationEnabled(false);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.setDrawerShadow(2131230999, GravityCompat.START);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        enableHomeButton();

        leftNavigationDrawer = findViewById(R.id.left_navigation_drawer);

        songsTabInstructionContainer = findViewById(R.id.song_tab_instructions_container);
        songsTabInstructionsBoxContainer = findViewById(R.id.songs_tab_instruction_box_container);
        songsTabInstructionsBox = findViewById(R.id.songs_tab_instruction_box);
        // On first creation the field is still 0, so the box starts fully transparent.
        songsTabInstructionsBox.setAlpha(songsInstructionsBoxAlpha);

        // When external storage is mounted or cannot be removed, the external cache dir is
        // required; otherwise the internal cache dir is. A null dir shows the dialog and ends
        // onCreate here, so the image renderer, fragments and bus registration below are not set
        // up.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            if (getExternalCacheDir() == null) {
                displayStorageNotAvailableDialog();
                return;
            }
        } else {
            if (getCacheDir() == null) {
                displayStorageNotAvailableDialog();
                return;
            }
        }

        // The render size is half the longer screen side, whatever the orientation; a 1080 by 1920
        // screen gives fullDimen 1920 and imageRenderDimen 960.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        int fullDimen = height <= width ? width : height;
        int imageRenderDimen = fullDimen / 2;

        // Set memory cache to 25% of app memory
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(this, "images");
        cacheParams.setMemCacheSizePercent(0.25f);

        mImageWorker = new ImagePdfPageRenderer(this, imageRenderDimen);
        // The cache is attached through the fragment manager, and its memory part is limited to a
        // quarter of the app's memory by the params above.
        mImageWorker.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageWorker.setImageFadeIn(false);

        getSupportActionBar().setTitle(getString(R.string.app_name));

        mediaPlayerToolbarContainer = (ViewGroup) findViewById(R.id.media_player_toolbar_container);
        // Only first creation sets up fragments; after recreation the fragment manager restores
        // them, so just the action bar display options are set again.
        if (savedInstanceState == null) {
            // A view-plan intent must carry a "plan_data" bundle, because its values are read
            // without a null check; missing ids default to -1 and online defaults to true.
            if (getIntent() != null && getIntent().getAction() != null &&
                    getIntent().getAction().equals("com.elrinix.musicstand.ACTION_VIEW_PLAN_IN_MUSIC_STAND")) {
                Bundle planData = getIntent().getBundleExtra("plan_data");
                if (ApiUtils.getInstance().loggedIn(this)) {
                    int accountCenterId = planData.getInt("organization_account_center_id", -1);
                    int serviceTypeId = planData.getInt("service_type_id", -1);
                    int planId = planData.getInt("plan_id", -1);
                    boolean online = planData.getBoolean("online", true);
                    String planDates = planData.getString("plan_dates");
                    String serviceTypeName = planData.getString("plan_service_type_name");

                    // If the plan's organization is not the current one, for example 34 against a
                    // current 12, the app logs out and passes the plan data to login so the plan
                    // can open under the right account.
                    if (accountCenterId == organizationDataHelper.getCurrentOrganizationId(this)) {
                        showPlanDetailFragment(serviceTypeId, planId, online, planDates, serviceTypeName);
                    } else {
                        performLogout(planData);
                    }
                } else {
                    login(planData);
                }

            } else {
                // A normal launch by a signed-in user initializes the app and queues data sync for
                // the current organization; the start screen is shown whether or not the user is
                // signed in.
                if (ApiUtils.getInstance().loggedIn((Context) PlanningCenterMusicStandActivity.this)) {
                    apiServiceHelper.initializeApp(this);
                    OrganizationApiProcessorService.enqueueWork(this, new Intent("ACTION_START_DATA_SYNCHRONIZATION")
                            .putExtra("organization_id", organizationDataHelper.getCurrentOrganizationId(this)));
                }
                showInitialFragment();

                // The permission request is made later, from the startWhatsNew callback, when the
                // what's-new screen is shown; otherwise it is made right away.
                if (WhatsNewUtils.shouldShowWhatsNew(this) && !WhatsNewUtils.getCurrentWhatsNewViewed((Context) PlanningCenterMusicStandActivity.this)) {
                    Intent intent = new Intent(this, WhatsNewActivity.class);
                    startWhatsNew.launch(intent);
                } else {
                    requestNotificationPermission();
                }

            }
            // Runs after both branches above, so the drawer menu and toolbar exist whether a plan
            // was opened or the start screen was shown.
            setDrawerFragments();
            setupMediaPlayerToolbar();
        } else {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        // Registered last, so subscribers only receive bus events after views and fragments are in
        // place.
        scopedBus.register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.music_stand_main_menu, menu);
        MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
        MediaRouteActionProvider mediaRouteActionProvider =
                (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);

        // The route button is given the selector and the custom dialog factory only on KitKat and
        // newer and only if the menu item has a provider.
        if (AndroidRuntimeUtils.hasKitKat() && mediaRouteActionProvider != null) {
            mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector);

            mediaRouteActionProvider.setDialogFactory(mediaRouteDialogFactory);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (AndroidRuntimeUtils.hasKitKat()) {
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
    }

    @Override
    public void onMediaPlayerToolbarLayoutChanging() {
        if (AndroidRuntimeUtils.hasKitKat()) {
            // Animates the layout change in the main content as the media player toolbar appears
            // or disappears.
            TransitionManager.beginDelayedTransition(mainContent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it; no plan is opened from it
        // here, since the view-plan handling runs only in onCreate.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle handle the home button first, so tapping it opens or closes the
        // drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the scoped bus and unregisters the connectivity receiver, undoing what onResume
        // set up.
        scopedBus.paused();

        unregisterReceivers();

        // The open logout dialog is dismissed and the reference dropped, so a later load starts
        // with no dialog on screen.
        if (logoutAlertDialog != null) {
            if (logoutAlertDialog.isShowing()) {
                logoutAlertDialog.dismiss();
            }
            logoutAlertDialog = null;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The last login is only updated when a user is signed in and the runtime allows starting
        // services at this point.
        if (ApiUtils.getInstance().loggedIn((Context) PlanningCenterMusicStandActivity.this) && AndroidRuntimeUtils.canStartServices((Context) PlanningCenterMusicStandActivity.this)) {
            apiServiceHelper.updateLastLogin(this);
        }

        scopedBus.resumed();

        registerReceivers();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the drawer-driven alpha, which onCreate reads back under the same key.
        outState.putFloat("saved_songs_instructions_box_alpha", songsInstructionsBoxAlpha);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void enableHomeButton() {
        // Enables the home button only on Ice Cream Sandwich and newer.
        if (AndroidRuntimeUtils.hasIceCreamSandwich()) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void openNavigationDrawer() {
        drawerLayout.openDrawer(leftNavigationDrawer);
    }

    @Override
    public void openSongsDrawer() {
        // Opens the shared left drawer, then posts ShowSongsTabEvent so the side menu can switch
        // to its songs tab.
        drawerLayout.openDrawer(leftNavigationDrawer);
        BusProvider.getInstance().post(new ShowSongsTabEvent());
    }

    /**
     * Clears credentials and then starts login, passing through optional plan data so a plan can
     * open after signing in.
     */
    private void performLogout(Bundle bundle) {
        performLogoutTasks(true);
        login(bundle);
    }

    /**
     * Closes the peer session, stops audio and clears its playlist, posts cleanup, clears
     * annotation source ids and logs the logout, posting LogoutEvent last. Credentials are kept
     * when false is passed, as switchAccounts does, because that path signs in with another saved
     * token.
     */
    private void performLogoutTasks(boolean clearCredentials) {
        sessionManager.closeSession();
        AudioPlayerUtils.stopAudioPlayerService(this);
        AudioPlayerUtils.clearAudioPlayListInfo(this);
        BusProvider.getInstance().post(new LogoutCleanupEvent());
        ServicesUtils.clearAllAttachmentAnnotationSourceIds(this);
        if (clearCredentials) {
            ApiUtils.getInstance().clearCredentials(this);
        }
        EventLogUtils.getInstance().logLogout();
        BusProvider.getInstance().post(new LogoutEvent());
    }

    private void registerReceivers() {
        // Connectivity broadcasts reach the receiver only between this call in onResume and the
        // unregister call in onPause.
        this.registerReceiver(mConnReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterReceivers() {
        unregisterReceiver(mConnReceiver);
    }

    /**
     * Runs only on Android 13 and newer, where notifications need a runtime permission, and only
     * when it has not been granted; the two API 33 helpers below are reached only through this
     * check.
     */
    private void requestNotificationPermission() {
        if (shouldCheckForNotificationPermission()) {
            if (!hasNotificationPermission()) {
                launchNotificationPermissionRequest();
            }
        }
    }

    @TargetApi(33)
    private void launchNotificationPermissionRequest() {
        notificationPermissionRequestLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    @TargetApi(33)
    private boolean hasNotificationPermission() {
        return checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private boolean shouldCheckForNotificationPermission() {
        return AndroidRuntimeUtils.hasTiramisu();
    }

    @Override
    protected void setupStatusBar() {
    }

    @Override
    public void showMediaPlayerToolbar() {
        Fragment mediaPlayerToolbarFragment =
                getSupportFragmentManager().findFragmentByTag(MediaPlayerToolbarFragment.TAG);

        if (mediaPlayerToolbarFragment != null) {
            mediaPlayerToolbarContainerShowing = true;
            ViewAnimationHelper.showView(mediaPlayerToolbarContainer, true,
                    getResources().getInteger(R.integer.current_playlist_item_section_animation_duration));
        }
        BusProvider.getInstance().post(new MediaPlayingStateChangedEvent(true));
    }

    @Override
    public void showPlanDetailFragment(int serviceTypeId, int planId, boolean online, String planDates, String serviceTypeName) {
        // The drawer is closed first so the plan screen is visible as soon as it replaces the main
        // content.
        drawerLayout.closeDrawer(leftNavigationDrawer);

        // Sets the shared cancel flag so downloads still running for the previous plan stop.
        ServiceResultHolder.getInstance().setCancelDownload(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The back stack pop is queued before the replacement commit, so it runs first and the
        // plan fragment then replaces the main container's content under its tag.
        fragmentManager.popBackStack();

        fragmentTransaction.replace(R.id.mainContainer, PlanDetailFragment
                .newInstance(online, serviceTypeId, planId, planDates, serviceTypeName), PlanDetailFragment.TAG);
        fragmentTransaction.commit();

        // The new plan is saved to the session helper and current values, then broadcast to peer
        // clients with the organization's ids and name.
        int organizationId = organizationDataHelper.getCurrentOrganizationId(this);
        int organizationLegacyId = organizationDataHelper.getCurrentOrganizationLegacyId(this);
        String organizationName = organizationDataHelper.getCurrentOrganizationName(this);
        SessionsHelper.saveCurrentPlanId(this, planId);
        SessionsHelper.saveCurrentServiceTypeId(this, serviceTypeId);
        sessionManager.serverSendNewPlanToAllClients(planId, serviceTypeId, organizationId, organizationLegacyId, organizationName);
        currentValuesDataHelper.saveCurrentPlanId(planId, this);
        getSupportActionBar().setTitle(getString(R.string.actionbar_plan_title_text));
    }

    private void showInitialFragment() {
        // Stores -1 as the current plan id, marking that no plan is open while the start screen
        // shows.
        currentValuesDataHelper.saveCurrentPlanId(-1, this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.mainContainer, InitialFragment.newInstance());
        ft.commit();
    }

    private void setupMediaPlayerToolbar() {
        // The container starts hidden; the fragment is added under its TAG so
        // showMediaPlayerToolbar and hideMediaPlayerToolbar can find it.
        mediaPlayerToolbarContainer.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.media_player_toolbar_container, MediaPlayerToolbarFragment.newInstance(), MediaPlayerToolbarFragment.TAG);
        ft.commit();
    }

    @Override
    public void showSongsInstructions() {
        songsTabInstructionsBoxContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSongsInstructionsContainer() {
        // A resource flag decides whether this configuration shows the instructions container at
        // all; when it is false the call does nothing.
        if (getResources().getBoolean(R.bool.show_songs_instructions_container)) {
            songsTabInstructionContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the logout tasks but keeps the stored credentials, then opens authorization with the
     * linked account's token and secret and a switching flag. It uses startActivity rather than
     * startAuthorization, so a cancel there does not finish this activity.
     */
    @Override
    public void switchAccounts(OAuthTokenProvider oAuthTokenProvider) {
        performLogoutTasks(false);
        Intent accountAuthorizationIntent = new Intent(PlanningCenterMusicStandActivity.this, MusicStandAuthorizationActivity.class);
        accountAuthorizationIntent.putExtra("switching_accounts", true);
        accountAuthorizationIntent.putExtra("linked_account_user_id", oAuthTokenProvider.getLinkedAccountUserId());
        accountAuthorizationIntent.putExtra("oauth_token", oAuthTokenProvider.getOAuthToken());
        accountAuthorizationIntent.putExtra("oauth_token_secret", oAuthTokenProvider.getOAuthTokenSecret());
        PlanningCenterMusicStandActivity.this.startActivity(accountAuthorizationIntent);
    }

    /**
     * Takes a snapshot of the current person, organization and OAuth token data while they are
     * still stored; performLogout clears them only after loader 0 reports a successful save.
     */
    private void initiateSaveLoginInfo() {
        SavedLogin savedLogin = new SavedLogin();
        savedLogin.setPersonName(peopleDataHelper.getCurrentPersonName(this));
        savedLogin.setPersonId(peopleDataHelper.getCurrentPersonId(this));
        savedLogin.setOrganizationName(organizationDataHelper.getCurrentOrganizationName(this));
        savedLogin.setOrganizationId(organizationDataHelper.getCurrentOrganizationId(this));
        savedLogin.setOauthToken(ApiUtils.getInstance().getOAuthToken(this));
        savedLogin.setOauthTokenSecret(ApiUtils.getInstance().getOAuthTokenSecret(this));
        savedLogin.setOauthTokenRawResponse(ApiUtils.getInstance().getOAuthTokenRawResponse(this));
        savedLogin.setPreviousSessionDate(ApiDateUtils.generateSavedLoginLastSessionDate());

        Bundle loaderBundle = new Bundle();
        loaderBundle.putParcelable("saved_login", savedLogin);

        // Loader id 0 gets the snapshot through the "saved_login" key that
        // saveSavedLoginLoaderHandler reads.
        LoaderManager.getInstance(PlanningCenterMusicStandActivity.this).restartLoader(0, loaderBundle, saveSavedLoginLoaderHandler);
    }

    private void startCastService(CastDevice castDevice) {
        CastRemoteDisplayLocalService.NotificationSettings settings =
                createPresentationNotificationSettings();

        // Starts the presentation service for the chosen device under this app's receiver id; the
        // creation and session-start callbacks do nothing.
        CastRemoteDisplayLocalService.startService(this,
                PageViewPresentationService.class, getString(R.string.app_id), castDevice,
                settings, new CastRemoteDisplayLocalService.Callbacks() {
                    @Override
                    public void onServiceCreated(final CastRemoteDisplayLocalService session) {

                    }

                    @Override
                    public void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService session) {
                    }

                    @Override
                    public void onRemoteDisplaySessionError(Status errorReason) {
                        errorReason.getStatusMessage();
                        initError();
                        mSelectedDevice = null;
                    }

                    @Override
                    public void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService session) {
                        mSelectedDevice = null;
                    }
                });
    }

    /**
     * Notification settings for the PageViewPresentationService; tapping the notification
     * brings this activity back to the front.
     */
    private CastRemoteDisplayLocalService.NotificationSettings createPresentationNotificationSettings() {
        // The action only separates this intent from the view-plan action; CLEAR_TOP with
        // SINGLE_TOP brings an existing instance to the front and delivers the intent to
        // onNewIntent instead of stacking a new activity.
        Intent dummyIntent = new Intent(this, PlanningCenterMusicStandActivity.class);
        dummyIntent.setAction("dummy_action");
        dummyIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and the
        // helper adds the immutable flag where the platform needs one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, dummyIntent, PendingIntent.FLAG_UPDATE_CURRENT | AndroidRuntimeUtils.getPendingIntentImmutableFlag());

        return new CastRemoteDisplayLocalService.NotificationSettings.Builder()
                .setNotificationPendingIntent(pendingIntent)
                .build();
    }
}
