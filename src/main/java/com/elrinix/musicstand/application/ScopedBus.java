package com.elrinix.musicstand.application;

import com.elrinix.pco.bus.BusProvider;

import com.squareup.otto.Bus;

import java.util.HashSet;
import java.util.Set;

/*
Registers the added objects with the event bus only while the owner is resumed, and unregisters them
when it is paused.
 */
public class ScopedBus {

    private boolean active;

    private final Bus bus = BusProvider.getInstance();

    /**
     * A set, so adding the same object twice stores it once. Nothing is ever removed, so every
     * stored object is passed to the bus again on each resume.
     */
    private final Set<Object> objects = new HashSet<>();

    public void paused() {
        active = false;
        for (Object object : objects) {
            bus.unregister(object);
        }
    }

    public void post(Object event) {
        bus.post(event);
    }

    /**
     * While resumed, the object goes to the bus at once; otherwise that only happens on the next
     * resumed().
     */
    public void register(Object object) {
        objects.add(object);
        if (active) {
            bus.register(object);
        }
    }

    public void resumed() {
        active = true;
        for (Object object : objects) {
            bus.register(object);
        }
    }
}
