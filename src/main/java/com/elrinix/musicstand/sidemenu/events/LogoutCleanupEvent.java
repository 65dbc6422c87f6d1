/*
 * Empty event type with no fields or methods, so only its class identifies it.
 */
package com.elrinix.musicstand.sidemenu.events;

public class LogoutCleanupEvent {
}
