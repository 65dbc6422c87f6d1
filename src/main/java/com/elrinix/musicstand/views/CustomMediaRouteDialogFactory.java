package com.elrinix.musicstand.views;

import androidx.mediarouter.app.e_2;
import androidx.mediarouter.app.g_2;
import androidx.mediarouter.app.h_2;

/**
 * Every call returns a new dialog fragment; none are reused.
 */
public class CustomMediaRouteDialogFactory extends h_2 {

    @Override
    public e_2 onCreateChooserDialogFragment() {
        return new e_2();
    }

    @Override
    public g_2 onCreateControllerDialogFragment() {
        return new g_2();
    }
}
