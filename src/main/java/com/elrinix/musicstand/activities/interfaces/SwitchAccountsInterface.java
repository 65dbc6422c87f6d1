/*
 * Declares one callback that switches accounts using a given OAuthTokenProvider.
 */
package com.elrinix.musicstand.activities.interfaces;

import com.elrinix.pco.models.OAuthTokenProvider;

public interface SwitchAccountsInterface {
    public void switchAccounts(OAuthTokenProvider tokenProvider);
}
