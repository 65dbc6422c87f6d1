/*
 * Declares a single no-argument callback, linkAnotherAccount, for implementers to supply.
 */
package com.elrinix.musicstand.activities.interfaces;

public interface LinkAnotherAccountInterface {
    void linkAnotherAccount();
}
