/*
 * Event type with no fields or methods; it carries no data.
 */
package com.elrinix.musicstand.pageview.transposing.events;

public class TransposeOptionSelectedEvent {
}
