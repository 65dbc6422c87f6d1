/*
 * Immutable message carrying a single page number, which toString prints for logging.
 */
package com.elrinix.musicstand.sessions.events;

public class GotoPageEvent {
    public final int page;

    public GotoPageEvent(int page){
        this.page = page;
    }

    @Override
    public String toString(){
        return "GotoPageEvent{" +
                "page=" + page +
                '}';
    }
}
