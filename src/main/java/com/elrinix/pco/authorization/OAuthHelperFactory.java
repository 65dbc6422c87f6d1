package com.elrinix.pco.authorization;

import com.elrinix.pco.authorization.oauth20.HttpUrlConnectionOAuth20RequestSigner;

/**
 * Process-wide factory for the OAuth 2.0 request signer and token store.
 */
public class OAuthHelperFactory {

    private OAuthHelperFactory() {
    }

    public static final OAuthHelperFactory getInstance() {
        return OAuthHelperFactoryHolder.getUniqueInstance();
    }

    /**
     * A new signer on each call; all of them share the stored token and the signer's static lock.
     */
    public RequestSigner createRequestSigner() {
        return new HttpUrlConnectionOAuth20RequestSigner(createAccessTokenController());
    }

    public AccessTokenController createAccessTokenController() {
        return new AccessTokenController();
    }

    private static class OAuthHelperFactoryHolder {
        private static OAuthHelperFactory uniqueInstance = new OAuthHelperFactory();

        static OAuthHelperFactory getUniqueInstance() {
            return uniqueInstance;
        }
    }
}
