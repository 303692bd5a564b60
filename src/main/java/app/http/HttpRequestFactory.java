/*
 * Creates an HttpRequest from a method, URL and query parameters.
 */
package app.http;

import java.util.Map;

public class HttpRequestFactory {
  public HttpRequest create(final HttpMethod method, final String url, final Map<String, String> params) {
    return new HttpRequest(method, url, params);
  }
}
