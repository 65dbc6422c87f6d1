// Stand-in for the cross-platform UI framework's instance manager. There is no script engine and
// no script bundle here: it creates the context with the packages' native modules, follows the
// host activity's lifecycle, and hands back presses straight to the activity's default handling
// (what the framework does when no script handles them).
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

public class ReactInstanceManager {

    private final Context applicationContext;
    private final List<ReactPackage> packages;
    private final String jsMainModuleName;
    private ReactApplicationContext currentReactContext;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages, String jsMainModuleName) {
        this.applicationContext = applicationContext;
        this.packages = packages;
        this.jsMainModuleName = jsMainModuleName;
    }

    public String getJSMainModuleName() {
        return jsMainModuleName;
    }

    public void createReactContextInBackground() {
        if (currentReactContext == null) {
            ReactApplicationContext reactContext = new ReactApplicationContext(applicationContext);
            for (ReactPackage reactPackage : packages) {
                reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
            }
            currentReactContext = reactContext;
        }
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.defaultBackButtonImpl = defaultBackButtonImpl;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        defaultBackButtonImpl = null;
        if (currentReactContext != null) {
            currentReactContext.onHostPause(activity);
        }
    }

    public void onHostDestroy(Activity activity) {
        if (currentReactContext != null) {
            currentReactContext.onHostDestroy(activity);
        }
    }

    public void onBackPressed() {
        if (defaultBackButtonImpl != null) {
            defaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }
}
