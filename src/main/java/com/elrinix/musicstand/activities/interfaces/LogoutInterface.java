/*
 * Declares one no-argument logout callback for implementers to supply.
 */
package com.elrinix.musicstand.activities.interfaces;

public interface LogoutInterface {
    void logout();
}
