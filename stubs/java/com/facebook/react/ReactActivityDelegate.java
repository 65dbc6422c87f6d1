// Stand-in for the cross-platform UI framework's activity delegate: it starts the named component
// in a root view set as the activity's content and ties the instance manager to the activity's
// lifecycle and back button.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;
    private ReactRootView reactRootView;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mainComponentName != null) {
            loadApp(mainComponentName);
        }
    }

    protected void loadApp(String appKey) {
        // This stub builds the root view directly, while the framework's delegate gets it from its
        // overridable createRootView method.
        reactRootView = new ReactRootView(activity);
        reactRootView.startReactApplication(getReactInstanceManager(), appKey, getLaunchOptions());
        activity.setContentView(reactRootView);
    }

    protected void onResume() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
        }
    }

    protected void onPause() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostPause(activity);
        }
    }

    /**
     * This stub leaves the root view mounted, unlike the framework's delegate, which unmounts it
     * before the instance manager hears of the destroy.
     */
    protected void onDestroy() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostDestroy(activity);
        }
    }

    public boolean onBackPressed() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onBackPressed();
            return true;
        }
        return false;
    }
}
