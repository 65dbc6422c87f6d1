// Stand-in for the OAuth helper library the code names as oauth: its access token, a token string,
// a token secret and the raw response the token came from.
package oauth;

public class AccessToken {

    private final String token;
    private final String tokenSecret;
    private final String rawResponse;

    public AccessToken(String token, String tokenSecret, String rawResponse) {
        this.token = token;
        this.tokenSecret = tokenSecret;
        this.rawResponse = rawResponse;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
