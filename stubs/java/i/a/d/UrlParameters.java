// Stand-in for the OAuth helper library the code names as i.a.d: query parameters appended to a URL,
// URL-encoded.
package i.a.d;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UrlParameters {

    private final List<String> parameters = new ArrayList<>();

    public void add(String key, String value) {
        parameters.add(encode(key) + "=" + encode(value));
    }

    /**
     * Adds the parameters after "?", or after "&" when the URL already has a query.
     */
    public String appendTo(String url) {
        if (parameters.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') == -1 ? "?" : "&") + String.join("&", parameters);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
