package com.elrinix.musicstand.fragments;

import com.elrinix.musicstand.application.ScopedBus;

/**
 * Dialog whose own bus follows its pause and resume.
 */
public class BusAwareDialogFragment extends BaseDialogFragment {

    // Each dialog instance owns a separate ScopedBus.
    private final ScopedBus scopedBus = new ScopedBus();

    protected ScopedBus getScopedBus() {
        return scopedBus;
    }

    @Override
    public void onPause() {
        super.onPause();
        scopedBus.paused();
    }

    @Override
    public void onResume() {
        super.onResume();
        scopedBus.resumed();
    }
}
