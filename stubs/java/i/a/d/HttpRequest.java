// Stand-in for the OAuth helper library the code names as i.a.d: a request that carries a body and
// runs synchronously.
package i.a.d;

public interface HttpRequest {

    void setBody(String body);

    /**
     * Returns null when the request could not be sent or its response not read.
     */
    HttpResponse execute();
}
