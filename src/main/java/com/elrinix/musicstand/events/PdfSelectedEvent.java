/*
 * Empty marker event type; its class alone carries the signal.
 */
package com.elrinix.musicstand.events;

public class PdfSelectedEvent {
}
