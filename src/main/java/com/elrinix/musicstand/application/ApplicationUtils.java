/*
 * Static startup hook that MusicStandApplication.onCreate calls first; its body ignores the
 * context.
 */
package com.elrinix.musicstand.application;

import android.content.Context;

public class ApplicationUtils {

    public static void installProviderIfNeeded(Context context) {
        // no-op
    }

}
