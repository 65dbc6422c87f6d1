package com.elrinix.pco.network;

import android.os.Build;

import com.elrinix.ApplicationInfoConstants;

/**
 * Builds the User-Agent from the application name and version, the device and its Android
 * version, followed by the caller's product token. For example
 * "com.elrinix.musicstand/4.5.11 (Android 15; Google Pixel 8) OkHttpApiClient/1.0".
 */
public class DefaultUserAgentInfoProvider implements UserAgentInfoProvider {

    @Override
    public String getUserAgentString(String appNameVersion) {
        return ApplicationInfoConstants.APPLICATION_NAME + "/" + ApplicationInfoConstants.APPLICATION_VERSION_NAME
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ") "
                + appNameVersion;
    }
}
