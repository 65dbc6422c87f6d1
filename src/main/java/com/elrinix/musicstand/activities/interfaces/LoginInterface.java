/*
 * Declares one callback that receives login credentials packed in a Bundle.
 */
package com.elrinix.musicstand.activities.interfaces;

import android.os.Bundle;

public interface LoginInterface {
    void login(Bundle credentials);
}
