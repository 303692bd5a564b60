/*
 * Holds the status code, body text and headers of a finished OkHttp response; from() reads the
 * body once, so the text stays available after the body is consumed.
 */
package app.http;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public class HttpResponse {
  private String message;
  private int code;
  private Headers headers;

  HttpResponse(int code, String message, Headers headers) {
    this.code = code;
    this.message = message;
    this.headers = headers;
  }

  static HttpResponse from(final Response response) throws IOException {
    String message = null;
    // message stays null when response.body() is null, so callers must handle a null getMessage().
    if (response.body() != null) {
      message = response.body().string();
    }
    return new HttpResponse(response.code(), message, response.headers());
  }

  public String getMessage() {
    return message;
  }

  public int getCode() {
    return code;
  }

  public String getHeader(final String key) {
    // Headers.get matches the name case-insensitively and returns the last value, or null if the
    // header is absent.
    return headers.get(key);
  }
}
