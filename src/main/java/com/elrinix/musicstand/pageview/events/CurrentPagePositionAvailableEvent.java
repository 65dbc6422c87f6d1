/*
 * Value object holding one page number, set once in the constructor and exposed as a final field;
 * toString prints it for logs.
 */
package com.elrinix.musicstand.pageview.events;

public class CurrentPagePositionAvailableEvent {

    public final int currentPage;

    public CurrentPagePositionAvailableEvent(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public String toString() {
        return "CurrentPagePositionAvailableEvent{" +
                "currentPage=" + currentPage +
                '}';
    }
}
