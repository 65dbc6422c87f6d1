/*
 * Runs optional full-screen immersive mode, colors the status bar from the dark-mode preference,
 * sets up the toolbar after every setContentView, and warns the user when an API access token
 * refresh fails. Full-screen state is applied in onCreate and again on resume, on focus gain and
 * on multi-window changes. The token-failure dialog is built in onCreate, while its bus subscriber
 * exists only between onResume and onPause. The shared apiAccessWarningShowing flag keeps at most
 * one copy of that dialog on screen until its dismiss listener clears the flag.
 */
package com.elrinix.musicstand.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.pco.authorization.oauth20.ApiAccessTokenRefreshFailedEvent;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import com.squareup.otto.Subscribe;

public abstract class BaseMusicStandActivity extends AppCompatActivity {
    /**
     * Set when the dialog is shown and cleared only by its dismiss listener, so repeated
     * refresh-failure events while it is up do not show it again.
     */
    private boolean apiAccessWarningShowing = false;
    private AlertDialog apiAccessErrorDialog;
    /**
     * Holds the subscriber registered in onResume; it is null while the activity is paused.
     */
    private Object busEventListener;
    private boolean fullScreen = false;
    private boolean toolbarAlwaysVisible = false;
    private ToolbarSetupDelegate toolbarSetupDelegate;

    /**
     * isInMultiWindowMode needs API 24 (N), so older versions are treated as single-window.
     */
    private boolean checkForMultiWindowMode() {
        boolean inMultiWindowMode = false;
        if (AndroidRuntimeUtils.hasN()) {
            inMultiWindowMode = isInMultiWindowMode();
        }
        return inMultiWindowMode;
    }

    /**
     * Depends on apiAccessErrorDialog from onCreate; events reach it only after onResume, which
     * follows onCreate.
     */
    private void showApiAccessErrorWarning() {
        if (!apiAccessWarningShowing) {
            apiAccessWarningShowing = true;
            apiAccessErrorDialog.show();
        }
    }

    /**
     * Created on first use and reused after that.
     */
    public ToolbarSetupDelegate getToolbarSetupDelegate() {
        if (toolbarSetupDelegate == null) {
            toolbarSetupDelegate = ToolbarSetupDelegate.create();
        }
        return toolbarSetupDelegate;
    }

    // This snippet hides the system bars.
    protected void hideSystemUI() {
        // Set the IMMERSIVE flag. Set the content to appear under the system bars so that the
        // content doesn't resize when the system bars hide and show.
        View decorView = getWindow().getDecorView();
        // In multi-window mode the bars are restored rather than hidden.
        if (!checkForMultiWindowMode()) {
            // with no hiding of toolbar
            if (toolbarAlwaysVisible || (getSupportActionBar() != null && !getSupportActionBar().isShowing())) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Clears any earlier hide flags so both bars show again.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fullScreen is read here, so a subclass must call setFullScreen before calling
        // super.onCreate for this pass to see it.
        if (fullScreen) {
            // The display cutout mode attribute exists only on API 28 (P) and later.
            if(AndroidRuntimeUtils.hasP()) {
                getWindow().getAttributes().layoutInDisplayCutoutMode = 2;
            }
            hideSystemUI();
        }
        setupStatusBar();
        // Built once per activity instance and shown later by showApiAccessErrorWarning.
        apiAccessErrorDialog = new AlertDialog.Builder(this,
                UserAlertUtils.getAlertDialogThemeResourceId(this))
                .setTitle(R.string.api_access_failure_title)
                .setMessage(R.string.api_access_failure_message)
                .setPositiveButton(R.string.api_access_failure_positive_button_text , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Dismissing fires the dismiss listener below, which resets the showing
                        // flag.
                        apiAccessErrorDialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        apiAccessWarningShowing = false;
                    }
                }).create();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (fullScreen) {
            hideSystemUI();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here also runs the dismiss listener, so the flag is reset and a later failure
        // can show the dialog again.
        if (apiAccessErrorDialog != null && apiAccessErrorDialog.isShowing()) {
            apiAccessErrorDialog.dismiss();
        }
        // Each onResume registers a new object, so this one must be unregistered to avoid stacking
        // subscribers.
        BusProvider.getInstance().unregister(busEventListener);
        busEventListener = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fullScreen) {
            hideSystemUI();
        }
        // The subscriber is a separate object because Otto finds @Subscribe methods on whatever
        // object is registered.
        busEventListener = new Object() {
            @Subscribe
            public void onApiAccessTokenRefreshFailed(ApiAccessTokenRefreshFailedEvent event) {
                showApiAccessErrorWarning();
            }
        };
        BusProvider.getInstance().register(busEventListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hidden-bar state is applied again each time the window regains focus.
        if (hasFocus && fullScreen) {
            hideSystemUI();
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Runs after inflation because setupActionBar looks up R.id.toolbar in the new content;
        // the other two overloads do the same.
        setupActionBar();
    }

    protected void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    protected void setToolbarAlwaysVisible(boolean toolbarAlwaysVisible) {
        this.toolbarAlwaysVisible = toolbarAlwaysVisible;
    }

    protected void setupActionBar() {
        getToolbarSetupDelegate().setupActionBar(findViewById(R.id.toolbar), this);
    }

    protected void setupStatusBar() {
        // Window.setStatusBarColor needs API 21 (Lollipop).
        if (AndroidRuntimeUtils.hasLollipop()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean darkMode =
                    prefs.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
            if (darkMode) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this,
                        R.color.ms_main_action_bar_color_status_dark));
            } else {
                getWindow()
                        .setStatusBarColor(ContextCompat.getColor(this,
                                R.color.ms_main_action_bar_color_status));
            }
        }
    }

    // This snippet shows the system bars. It does this by removing all the flags
    // except for the ones that make the content appear under the system bars.
    protected void showSystemUI() {
        View decorView = getWindow().getDecorView();
        if (!checkForMultiWindowMode()) {
            // Layout flags keep the content laid out under the bars while the bars stay visible,
            // so the content does not resize when hideSystemUI later hides them.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupActionBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupActionBar();
    }
}
