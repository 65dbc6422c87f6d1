package com.elrinix.musicstand.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.loaders.InitializationLoader;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.authorization.oauth20.OAuth20AuthorizationActivity;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

/**
 * OAuth login activity. After the token is obtained it loads the organization, and opens the music
 * stand only if that organization has it enabled.
 */
public class MusicStandAuthorizationActivity extends OAuth20AuthorizationActivity {
    private final OrganizationApi organizationApi = ApiFactory.getInstance().createOrganizationApi();
    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();
    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private final PeopleApi peopleApi = ApiFactory.getInstance().createPeopleApi();
    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();

    private ToolbarSetupDelegate toolbarSetupDelegate;
    private Organization organization;

    /**
     * Swapping the layout goes through the setContentView override, so the toolbar is set up on
     * the processing layout too.
     */
    private void showLoadingIndicator() {
        setContentView(R.layout.authorization_processing);
    }

    /**
     * Forwards the plan only when the organization is loaded, the intent action matches, and the
     * plan's organization id equals the logged-in one. Otherwise it does a plain start.
     */
    private void startMusicStandActivity() {
        boolean launchedFromOtherApp = false;
        if (organization != null) {
            // An intent with this action is expected to carry a "plan_data" bundle.
            if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.elrinix.musicstand.ACTION_VIEW_PLAN_IN_MUSIC_STAND")) {
                Bundle data = getIntent().getBundleExtra("plan_data");
                // Example: a plan for organization 42 with organization 42 logged in is forwarded.
                // For any other id the music stand opens without the plan.
                if (data.getInt("organization_account_center_id") == organization.getId()) {
                    launchedFromOtherApp = true;
                }
            }
        }
        if (!launchedFromOtherApp) {
            Intent intent = new Intent(this, PlanningCenterMusicStandActivity.class);
            // NEW_TASK together with CLEAR_TASK makes the music stand the only activity in its
            // task, so back does not return to login.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // save intent extras
            Bundle data = getIntent().getBundleExtra("plan_data");
            // create intent
            Intent intent = new Intent(this, PlanningCenterMusicStandActivity.class);
            intent.setAction("com.elrinix.musicstand.ACTION_VIEW_PLAN_IN_MUSIC_STAND");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("plan_data", data);
            startActivity(intent);
        }
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.music_stand_authorization;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public ToolbarSetupDelegate getToolbarSetupDelegate() {
        if (toolbarSetupDelegate == null) {
            toolbarSetupDelegate = ToolbarSetupDelegate.create();
        }
        return toolbarSetupDelegate;
    }

    /**
     * Called when the activity is starting. This is where most initialization
     * should go: calling {@link #setContentView(int)} to inflate the activity's
     * UI, etc.
     * <p/>
     * <p/>
     * You can call {@link #finish} from within this function, in which case
     * onDestroy() will be immediately called without any of the rest of the
     * activity lifecycle ( {@link #onStart}, {@link #onResume}, onStop, etc)
     * executing.
     * <p/>
     * <p/>
     * <em>Derived classes must call through to the super class's
     * implementation of this method. If they do not, an exception will be
     * thrown.</em>
     * </p>
     *
     * @param savedInstanceState we are being re-initialized after previously
     *                           being shut down then this Bundle contains the data it most
     *                           recently supplied in {@link #onSaveInstanceState}.
     *                           <b><i>Note: Otherwise it is null.</i></b>
     * @see #onStart
     * @see #onSaveInstanceState
     * @see #onRestoreInstanceState
     * @see #onPostCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AndroidRuntimeUtils.hasLollipop()) {
            getWindow()
                    .setStatusBarColor(ContextCompat.getColor(this,
                            R.color.ms_main_action_bar_color_status));
        }
    }

    /**
     * Updates the window progress while the page loads and hides it once
     * loading is complete.
     *
     * @param webview  The webview to check on progress
     * @param progress The current progress of the download
     */
    @Override
    public void onDownloadProgressChanged(WebView webview, int progress) {
        // Scales 0–100 to the window progress range of 0–10000. For example, 50 becomes 5000. At
        // 100 the bar is hidden.
        setProgress(progress * 100);
        if (progress == 100) {
            setProgressBarVisibility(false);
        }
    }

    @Override
    public void onHandleHomeAction() {
        // Start the music stand activity in a fresh task
        Intent intent = new Intent(this, PlanningCenterMusicStandActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Initialize the window features you would like. This may differ based on
     * platform
     */
    @Override
    public void onInitializeWindowFeatures() {
        setProgressBarVisibility(true);
        getSupportActionBar().setTitle(R.string.pco_login_text);
    }

    /**
     * Allow the ability to request window features based on the platform. Use
     * requestWindowFeature(feature); to request the window features you want.
     */
    @Override
    public void onRequestWindowFeatures() {
        // Window features must be requested before any content is set on the window.
        requestWindowFeature(Window.FEATURE_PROGRESS);
    }

    /**
     * Dispatch onResume() to fragments.  Note that for better inter-operation
     * with older versions of the platform, at the point of this call the
     * fragments attached to the activity are <em>not</em> resumed.  This means
     * that in some cases the previous state may still be saved, not allowing
     * fragment transactions that modify the state.  To correctly interact
     * with fragments in their proper state, you should instead override
     * {@link #onResumeFragments()}.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * If retrieving the access token failed, display an error to the user;
     * otherwise log the login and start loading the organization.
     */
    @Override
    public void onRetrieveAccessTokenPostExecute() {
        if (retrieveAccessTokenFailed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, UserAlertUtils.getDefaultAlertDialogThemeResourceId());
            builder.setTitle(R.string.authorization_failure_title)
                    .setMessage(getString(R.string.authorization_failure_note))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.authorization_failure_postive_label),
                            (di, i) -> {
                                // Credentials are cleared before the restart. The organization is
                                // still null here unless an earlier load set it, so the music
                                // stand opens without a plan.
                                di.cancel();
                                ApiUtils.getInstance().clearCredentials(MusicStandAuthorizationActivity.this);
                                startMusicStandActivity();
                            });
            Dialog dialog = builder.create();
            // Skips attaching a dialog to a window that is going away.
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            // log login
            EventLogUtils.getInstance().logLogin(this);
            // Loader id 0 loads the organization. The result arrives in
            // initializationLoaderHandler.
            LoaderManager.getInstance(this).initLoader(0, null, initializationLoaderHandler);
        }
    }

    /**
     * Called prior to beginning to retrieve the access token in the
     * background. You can do UI setup work here if necessary.
     */
    @Override
    public void onRetrieveAccessTokenPreExecute() {
        showLoadingIndicator();
    }

    /**
     * Called in the background letting you know that progress was made. This
     * method is optional and should be overriden only if you want to receive
     * notification.
     */
    @Override
    public void onRetrieveAccessTokenProgressUpdate() {
    }

    /**
     * Handle any logic that needs to be run when running retrieve request
     * token in the background completes.
     */
    @Override
    public void onRetrieveRequestTokenPostExecute() {
        if (retrieveRequestTokenFailed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, UserAlertUtils.getDefaultAlertDialogThemeResourceId());
            builder.setTitle(R.string.authorization_failure_title)
                    .setMessage(getString(R.string.authorization_failure_note))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.authorization_failure_postive_label),
                            (di, i) -> {
                                // Same recovery as after an access token failure: cancel, clear
                                // credentials, restart the music stand.
                                di.cancel();
                                ApiUtils.getInstance().clearCredentials(MusicStandAuthorizationActivity.this);
                                startMusicStandActivity();
                            });
            Dialog dialog = builder.create();
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Called before the request token is retrieved. This can be used to do
     * setup work that involves the UI, such as showing a progress indicator.
     */
    @Override
    public void onRetrieveRequestTokenPreExecute() {
    }

    /**
     * Called in the background letting you know that progress was made. This
     * method is optional and should be overriden only if you want to receive
     * notification.
     */
    @Override
    public void onRetrieveRequestTokenProgressUpdate() {
    }

    @Override
    public void onRunPostAuthorizationProcessing() {
    }

    /**
     * Dispatch onStart() to all fragments.  Ensure any created loaders are
     * now started.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Dispatch onStop() to all fragments.  Ensure all loaders are stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Styles the webview based on your platforms requirements
     *
     * @param webView The webview to style
     */
    @Override
    public void onStyleWebView(WebView webView) {
    }

    /**
     * Loads the organization after login, then either opens the music stand
     * or tells the user why it can't be used.
     */
    private final LoaderManager.LoaderCallbacks<Organization> initializationLoaderHandler = new LoaderManager.LoaderCallbacks<Organization>() {

        /**
         * Instantiate and return a new Loader for the given ID.
         *
         * @param id   The ID whose loader is to be created.
         * @param args Any arguments supplied by the caller.
         * @return Return a new Loader instance that is ready to start loading.
         */
        @Override
        public Loader<Organization> onCreateLoader(int id, Bundle args) {
            // A new loader is created for each request, sharing this activity's API and data
            // helpers.
            InitializationLoader loader = new InitializationLoader(MusicStandAuthorizationActivity.this, organizationApi, peopleApi,
                    organizationDataHelper, peopleDataHelper);
            return loader;
        }

        /**
         * Called when a previously created loader is being reset, and thus
         * making its data unavailable.  The application should at this point
         * remove any references it has to the Loader's data.
         *
         * @param loader The Loader that is being reset.
         */
        @Override
        public void onLoaderReset(Loader<Organization> loader) {
        }

        /**
         * Called when a previously created loader has finished loading.  Its
         * previous data is automatically destroyed after this method is called.
         *
         * @param loader The Loader that has finished.
         * @param data   The data generated by the Loader.
         */
        @Override
        public void onLoadFinished(Loader<Organization> loader, Organization data) {
            MusicStandAuthorizationActivity.this.organization = data;
            // A null organization gets the general failure title and the organization-loading
            // note. A loaded organization without music stand enabled gets the not-enabled title
            // and note.
            if (organization == null || !organization.isMusicStandEnabled()) {
                // Change wording of general error to specific error
                String organizationName = "this account";
                String ownerName = "";
                if (organization != null) {
                    organizationName = organization.getName();
                    // The leading comma lets the format string append the owner directly after the
                    // name.
                    ownerName = ", " + organization.getOwnerName();
                }
                int defaultThemeResId = UserAlertUtils.getDefaultAlertDialogThemeResourceId();
                AlertDialog.Builder builder = new AlertDialog.Builder(MusicStandAuthorizationActivity.this, defaultThemeResId);
                AlertDialog dialog = builder.setTitle(organization == null ? R.string.authorization_failure_title : R.string.music_stand_not_enabled_title)
                        .setMessage(String.format(getString(organization == null ? R.string.authorization_failure_getting_organization_note : R.string.music_stand_not_enabled_note),
                                organizationName, ownerName))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.music_stand_not_enabled_postive_label),
                                (di, i) -> {
                                    // The organization stays set in this path, so a matching plan
                                    // intent can still be forwarded.
                                    ApiUtils.getInstance().clearCredentials(MusicStandAuthorizationActivity.this);
                                    di.cancel();
                                    startMusicStandActivity();
                                }
                        ).create();
                if (!isFinishing()) {
                    dialog.show();
                }
            } else {
                // record the login
                apiServiceHelper.updateLastLogin(MusicStandAuthorizationActivity.this);
                startMusicStandActivity();
            }
            LoaderManager.getInstance(MusicStandAuthorizationActivity.this).destroyLoader(loader.getId());
        }
    };

    /**
     * Sets the content view and sets up the toolbar on it.
     *
     * @param layoutResID Resource ID to be inflated.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Same toolbar setup as the base activity, applied on every layout, including the
        // processing screen.
        getToolbarSetupDelegate().setupActionBar(findViewById(R.id.toolbar), this);
    }
}
