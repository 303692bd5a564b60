/*
 * Builds and sends one HTTP call with OkHttp: query parameters, headers and optional multipart
 * form parts are collected first, then execute() assembles the Request and blocks until the
 * response arrives. Every instance shares one static client.
 */
package app.http;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequest {
  private final String url;
  private final HttpMethod method;
  private final Map<String, String> headers;
  private final Map<String, String> params;
  /**
   * One client for every request; the 10-second call timeout bounds the whole call, connecting,
   * writing and reading together.
   */
  private static final OkHttpClient client = new OkHttpClient().newBuilder()
      .callTimeout(10000, TimeUnit.MILLISECONDS)
      .build();
  private MultipartBody.Builder multipartBuilder = null;

  public HttpRequest(final HttpMethod method, final String url, final Map<String, String> params) {
    this.method = method;
    this.url = url;
    this.params = params;
    this.headers = new HashMap<>();
  }

  private Request buildRequest() {
    final Request.Builder builder = new Request.Builder()
        .cacheControl(new CacheControl.Builder().noCache().build());
    // HttpUrl.parse returns null for a string it cannot parse, such as one without an http or
    // https scheme, and newBuilder() then throws NullPointerException; params must also be
    // non-null.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
    for (final Map.Entry<String, String> param : params.entrySet()) {
      // Values are added as already encoded: "a%20b" is sent unchanged, not as "a%2520b".
      urlBuilder = urlBuilder.addEncodedQueryParameter(param.getKey(), param.getValue());
    }
    Request.Builder requestBuilder = builder.url(urlBuilder.build());
    for (final Map.Entry<String, String> header : headers.entrySet()) {
      // header() replaces any earlier value for the same name in the request.
      requestBuilder = requestBuilder.header(header.getKey(), header.getValue());
    }
    final MultipartBody body = multipartBuilder == null ? null : multipartBuilder.build();
    // A multipart body exists only after addField or addFile; OkHttp's method() throws
    // IllegalArgumentException for POST or PUT without a body and for GET with one.
    requestBuilder = requestBuilder.method(method.name(), body);
    return requestBuilder.build();
  }

  private MultipartBody.Builder getMultipartBuilder() {
    if (multipartBuilder == null) {
      // Created on first use as a form-data builder, so a request without fields or files sends no
      // body.
      multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    }
    return multipartBuilder;
  }

  public HttpResponse execute() throws IOException {
    final Request request = buildRequest();
    // Blocking call; HttpResponse.from reads the whole body into a string before returning.
    return HttpResponse.from(client.newCall(request).execute());
  }

  public HttpRequest addHeader(final String header, final String value) {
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
    multipartBuilder = getMultipartBuilder().addFormDataPart(name, value);
    return this;
  }

  public HttpRequest addFile(final String name, final String filename, final String type, final File file) {
    // MediaType.parse returns null for a type string it cannot parse, and the file is read when
    // the request is sent, not here.
    final RequestBody fileBody = RequestBody.create(MediaType.parse(type), file);
    multipartBuilder = getMultipartBuilder().addFormDataPart(name, filename, fileBody);
    return this;
  }

}
