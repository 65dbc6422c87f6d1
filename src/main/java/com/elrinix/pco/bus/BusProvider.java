package com.elrinix.pco.bus;

import com.squareup.otto.Bus;

/**
 * Holds the app-wide event bus. Events are posted and delivered on the main thread.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
