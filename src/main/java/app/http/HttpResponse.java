package app.http;

import zb.d0_2;
import zb.u_2;

public class HttpResponse {
  private String message;
  private int code;
  private u_2 headers;

  HttpResponse(int code, String message, u_2 headers) {
    this.code = code;
    this.message = message;
    this.headers = headers;
  }

  static HttpResponse from(final d0_2 response) {
    String message = null;
    // message stays null when response.a() is null, so callers must handle a null getMessage().
    if (response.a() != null) {
      message = response.a().string();
    }
    return new HttpResponse(response.h(), message, response.Z());
  }

  public String getMessage() {
    return message;
  }

  public int getCode() {
    return code;
  }

  public String getHeader(final String key) {
    return headers.e(key);
  }
}
