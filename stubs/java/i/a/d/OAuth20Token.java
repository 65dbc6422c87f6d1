// Stand-in for the OAuth helper library the code names as i.a.d: its OAuth 2.0 token, the access
// token string and the JSON the token endpoint returned. It is the library's oauth.AccessToken too
// (OAuth 2.0 tokens have no secret), so both views read the same stored token.
package i.a.d;

import oauth.AccessToken;

public class OAuth20Token extends AccessToken {

    public OAuth20Token(String accessToken, String json) {
        super(accessToken, "", json);
    }

    public String getAccessToken() {
        return getToken();
    }

    public String getJson() {
        return getRawResponse();
    }
}
