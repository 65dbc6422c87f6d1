/*
 * Immutable message pairing a page number with an item index, both set in the constructor and
 * printed by toString.
 */
package com.elrinix.musicstand.sessions.events;

public class ShowPageEvent {
    public final int page;
    public final int itemIndex;

    public ShowPageEvent(int page, int itemIndex){
        this.page = page;
        this.itemIndex = itemIndex;
    }

    @Override
    public String toString(){
        return "ShowPageEvent{" +
                "page=" + page +
                ", itemIndex=" + itemIndex +
                '}';
    }
}
