/*
 * Empty abstract base class that WhatsNewProcessor_4_4_3 extends; it declares no state or
 * behaviour.
 */
package com.elrinix.musicstand.whatsnew;

public abstract class BaseWhatsNewProcessor {
}
