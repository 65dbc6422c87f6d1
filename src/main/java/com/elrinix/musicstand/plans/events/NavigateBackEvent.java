/*
 * Field-less event object whose only behaviour is a fixed toString.
 */
package com.elrinix.musicstand.plans.events;

public class NavigateBackEvent {
    @Override
    public String toString() {
        return "NavigateBackEvent{" +
                '}';
    }
}
