/*
 * Supplies the UserInfo that the presence authorizer sends with each channel authorization.
 */
package com.elrinix.musicstand.sessions.pusher;

public interface UserInfoProvider {
    UserInfo getUserInfo();
}
