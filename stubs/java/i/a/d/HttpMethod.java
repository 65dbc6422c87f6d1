// Stand-in for the OAuth helper library the code names as i.a.d: the HTTP method of a request.
package i.a.d;

public enum HttpMethod {
    POST
}
