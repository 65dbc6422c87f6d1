/*
 * Field-less marker event whose type alone carries the signal.
 */
package com.elrinix.musicstand.pageview.pdfoptions.events;

public class ClosePdfOptionsEvent {


    @Override
    public String toString() {
        return "ClosePdfOptionsEvent{" +
                "}";
    }
}
