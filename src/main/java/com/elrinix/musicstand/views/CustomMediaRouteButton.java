/*
 * A media route button whose context is themed for AppCompat and MediaRouter before the parent
 * constructor runs.
 */
package com.elrinix.musicstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import androidx.mediarouter.app.MediaRouteButton;

import com.elrinix.musicstand.R;

public class CustomMediaRouteButton extends MediaRouteButton {

    public CustomMediaRouteButton(Context context) {
        this(context, null);
    }

    public CustomMediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.mediaRouteButtonStyle);
    }

    public CustomMediaRouteButton(Context context, AttributeSet attrs, int defStyle) {
        super(getThemedContext(context), attrs, defStyle);
    }


    /**
     * Static because it must run inside the super call's argument, before the instance exists; the
     * MediaRouter theme is applied on top of the AppCompat one.
     */
    private static Context getThemedContext(Context context) {
        // Wrap the context in the AppCompat theme, then the MediaRouter theme
        context = new ContextThemeWrapper(context,R.style.Theme_AppCompat);
        return new ContextThemeWrapper(context,R.style.Theme_MediaRouter);
    }


}
