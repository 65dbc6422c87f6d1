/*
 * Field-less marker message whose toString returns a fixed label for logs.
 */
package com.elrinix.musicstand.sessions.events;

public class ClosePdfViewEvent {

    public ClosePdfViewEvent(){}

    @Override
    public String toString(){
        return "ClosePdfViewEvent []";
    }
}
