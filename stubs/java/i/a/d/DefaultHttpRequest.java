// Stand-in for the OAuth helper library the code names as i.a.d: a request sent with
// HttpURLConnection, its body as a form-encoded string.
package i.a.d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DefaultHttpRequest implements HttpRequest {

    private final HttpMethod method;
    private final String url;
    private String body;

    public DefaultHttpRequest(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    @Override
    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public HttpResponse execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int statusCode = connection.getResponseCode();
            // Error statuses carry their body on the error stream, which may be absent.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = stream.read(buffer)) != -1) {
                        bytes.write(buffer, 0, count);
                    }
                }
            }
            return new HttpResponse(statusCode, bytes.toString("UTF-8"));
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
