/*
 * Empty marker type with no fields or methods beyond those inherited from Object.
 */
package com.elrinix.musicstand.pageview.zooming.events;

public class PageZoomUpdatedEvent {

}
