/*
 * Applies a light or dark theme from the dark-mode preference before the React activity is
 * created, and passes subclass launch options to the React root component. The delegate forwards
 * getLaunchOptions to this activity, so a subclass override reaches React. getDefaultLaunchOptions
 * builds a bundle carrying that same preference as "darkMode". Back presses go to the React
 * instance manager when one exists.
 */
package com.elrinix.musicstand.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.soloader.SoLoader;
import com.elrinix.musicstand.R;

public abstract class BaseReactNativeActivity extends ReactActivity {

    /**
     * A missing preference counts as dark, as in onCreate; subclasses can return this bundle from
     * getLaunchOptions.
     */
    protected Bundle getDefaultLaunchOptions() {
        Bundle launchOptions = new Bundle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean darkMode = prefs.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
        launchOptions.putBoolean("darkMode", darkMode);
        return launchOptions;
    }

    /**
     * Override in subclass to pass custom launch options (if applicable)
     */
    protected Bundle getLaunchOptions() {
        // Returning null passes no launch options to the component.
        return null;
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // This anonymous delegate is what makes getLaunchOptions overrides take effect.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                return BaseReactNativeActivity.this.getLaunchOptions();
            }
        };
    }

    @Override
    public void onBackPressed() {
        if (getReactInstanceManager() != null) {
            getReactInstanceManager().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Native libraries are initialized before super.onCreate, which starts React.
        SoLoader.init(this, false);
        // Theme is set before super.onCreate()
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean darkMode = prefs.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
        // setTheme must come before super.onCreate so the theme applies to the views created
        // there.
        if (darkMode) {
            setTheme(R.style.MusicStandReactNativeStyleDark);
        } else {
            setTheme(R.style.MusicStandReactNativeStyle);
        }
        // Saved state is not restored
        super.onCreate(null);
    }



}
