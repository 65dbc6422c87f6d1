/*
 * Sends analytics events through Firebase Analytics from one shared instance. initEventLogUtils
 * must run first to obtain the Firebase instance; until then each logging method finds a null
 * field and drops its event.
 */
package com.elrinix.musicstand.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.elrinix.musicstand.R;

public class EventLogUtils {

    private FirebaseAnalytics firebaseAnalytics;

    private EventLogUtils() { }

    /**
     * Holder idiom: the instance is built when the holder class is first loaded, which the JVM
     * does once and thread-safely.
     */
    private static class EventLogUtilsHolder {
        private static EventLogUtils uniqueInstance = new EventLogUtils();

        static EventLogUtils getUniqueInstance() {
            return uniqueInstance;
        }
    }


    public static EventLogUtils getInstance() {
        return EventLogUtilsHolder.getUniqueInstance();
    }


    public void initEventLogUtils(Context context) {
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }


    public void logContentView(Class screenName, String contentType, String contentId) {

    }



    public void logCustomEvent(String eventName, EventLogCustomAttribute... customAttributes) {

        if (firebaseAnalytics != null) {

            Bundle bundle = new Bundle();

            // The event name travels as the content-type parameter of a select-content event.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventName);

            if (customAttributes != null && customAttributes.length > 0) {

                // An attribute holds no values, so it adds nothing to the bundle
                EventLogCustomAttribute customAttribute = customAttributes[0];

            }

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        }

    }

    public void logLogin(Context context) {

        if (firebaseAnalytics != null) {

            Bundle bundle = new Bundle();

            bundle.putString(FirebaseAnalytics.Param.METHOD, "Oauth 2.0");
            // Joins the app name and version name with a space; for example, "A" and "2.0" give "A
            // 2.0".
            bundle.putString("app_version", context.getResources().getString(R.string.app_name) +
                " " +
                context.getResources().getString(R.string.version_name));
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
        }

    }

    public void logLogout() {

        if (firebaseAnalytics != null) {
            // Logged with no parameter bundle.
            firebaseAnalytics.logEvent("logout", null);
        }

    }

}
