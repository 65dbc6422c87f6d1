/*
 * Event carrying no data; its toString shows only the class name.
 */
package com.elrinix.musicstand.pageview.transposing.events;

public class CloseTransposeOptionsEvent {

    @Override
    public String toString() {
        return "CloseTransposeOptionsEvent{" +
                "}";
    }

}
