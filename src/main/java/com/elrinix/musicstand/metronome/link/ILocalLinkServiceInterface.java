/*
 * Single-method interface that hands out a LinkServiceInterface through getService.
 */
package com.elrinix.musicstand.metronome.link;

public interface ILocalLinkServiceInterface {
    LinkServiceInterface getService();
}
