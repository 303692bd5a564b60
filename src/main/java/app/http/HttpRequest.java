package app.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import zb.b0_2;
import zb.c0_2;
import zb.v_2;
import zb.x_2;
import zb.y_2;
import zb.z_2;

public class HttpRequest {
  private final String url;
  private final HttpMethod method;
  private final Map<String, String> headers;
  private final Map<String, String> params;
  /**
   * Shared by every request and built once, with a setting of 10000 ms (10 seconds).
   */
  private static final z_2 client = new z_2().E()
      .d(10000, TimeUnit.MILLISECONDS)
      .c();
  private y_2.a_2 multipartBuilder = null;

  /**
   * params is kept by reference and must be non-null; it is first read when execute() runs.
   */
  public HttpRequest(final HttpMethod method, final String url, final Map<String, String> params) {
    this.method = method;
    this.url = url;
    this.params = params;
    this.headers = new HashMap<>();
  }

  private b0_2 buildRequest() {
    final b0_2.a_2 builder = new b0_2.a_2()
        .c(new zb.d_2.a_2().d().a());
    v_2.a_2 urlBuilder = v_2.m(url).k();
    // Each map entry becomes one query parameter, in the map's iteration order.
    for (final Map.Entry<String, String> param : params.entrySet()) {
      urlBuilder = urlBuilder.a(param.getKey(), param.getValue());
    }
    b0_2.a_2 requestBuilder = builder.i(urlBuilder.c());
    for (final Map.Entry<String, String> header : headers.entrySet()) {
      requestBuilder = requestBuilder.d(header.getKey(), header.getValue());
    }
    // With no addField or addFile call, the body is null.
    final y_2 body = multipartBuilder == null ? null : multipartBuilder.e();
    requestBuilder = requestBuilder.f(method.name(), body);
    return requestBuilder.b();
  }

  private y_2.a_2 getMultipartBuilder() {
    if (multipartBuilder == null) {
      multipartBuilder = new y_2.a_2().f(y_2.h);
    }
    return multipartBuilder;
  }

  public HttpResponse execute() {
    final b0_2 request = buildRequest();
    return HttpResponse.from(client.b(request).e());
  }

  public HttpRequest addHeader(final String header, final String value) {
    // A repeated header name replaces the earlier value; HashMap keeps no insertion order.
    headers.put(header, value);
    return this;
  }

  public HttpRequest addHeaderEntry(final Map.Entry<String, String> entry) {
    return addHeader(entry.getKey(), entry.getValue());
  }

  public String getMethodName() {
    return method.name();
  }

  public HttpRequest addField(final String name, final String value) {
    // The first field or file creates the multipart builder, and later ones add to it.
    multipartBuilder = getMultipartBuilder().a(name, value);
    return this;
  }

  public HttpRequest addFile(final String name, final String filename, final String type, final File file) {
    final c0_2 fileBody = c0_2.c(x_2.g(type), file);
    multipartBuilder = getMultipartBuilder().b(name, filename, fileBody);
    return this;
  }

}
