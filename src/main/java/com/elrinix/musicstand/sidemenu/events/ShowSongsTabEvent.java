/*
 * Event type with no fields whose only member returns a fixed text form.
 */
package com.elrinix.musicstand.sidemenu.events;

public class ShowSongsTabEvent {

    @Override
    public String toString() {
        return "ShowSongsTab{}";
    }
}
