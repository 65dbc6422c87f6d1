/*
 * Answers questions about the running device: compares Build.VERSION.SDK_INT with platform version
 * codes, recognises a device from its manufacturer and model, and asks the PackageManager and
 * ActivityManager what is installed and how important this process is. The methods share no state,
 * and canStartServices builds on hasO. Each version check uses >=, so it is true on the named
 * release and on every later one.
 */
package com.elrinix.pco.utils;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks of the Android version and of what the device offers.
 */
public class AndroidRuntimeUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean hasP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean hasS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean hasTiramisu() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Both parts must hold: the manufacturer is matched ignoring case, but the "KF" model prefix
     * is case-sensitive.
     */
    public static boolean isKindleFire() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL.startsWith("KF");
    }

    /**
     * True when some installed activity handles the action.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
        // ones an implicit start of this action can reach; an empty result gives false.
        return !context.getPackageManager()
                .queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details, because only whether the lookup succeeds
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * From Android O on, services may be started only while the app is in the foreground.
     */
    public static boolean canStartServices(Context context) {
        // Before O there is no such limit, so services can always be started.
        if (!hasO()) {
            return true;
        }
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the object passed in with this process's current state, including
        // its importance.
        ActivityManager.getMyMemoryState(processInfo);
        // Lower importance values mean more important. IMPORTANCE_FOREGROUND is 100, so a process
        // that is only visible (IMPORTANCE_VISIBLE, 200) gives false.
        return processInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * FLAG_IMMUTABLE where the platform has it (Android M on), to be OR-ed with other flags.
     */
    public static int getPendingIntentImmutableFlag() {
        // Below M the result is 0, so OR-ing it in leaves the other flags unchanged.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
