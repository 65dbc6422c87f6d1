/*
 * Value object with one final page number. Its toString labels it UpdateCurrentPageEvent, so logs
 * show that name rather than the class name.
 */
package com.elrinix.musicstand.pageview.events;

public class UpdateCurrentPagePositionEvent {

    public final int currentPage;

    public UpdateCurrentPagePositionEvent(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public String toString() {
        return "UpdateCurrentPageEvent{" +
                "currentPage=" + currentPage +
                '}';
    }
}
