/*
 * Sends one multipart POST through HttpRequestFactory to a JDK HttpServer on a free loopback port
 * and checks both sides of the exchange. The server handler writes the method, query,
 * Content-Type, the X-App header and the raw body into a shared StringBuilder. It then answers 201
 * with a short body and a reply header. The test compares the HttpResponse's code, message and
 * header, and then checks the recorded request text.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    @Test
    public void multipartPostIsAnsweredWithCodeBodyAndHeaders() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StringBuilder seen = new StringBuilder();
        server.createContext("/upload", exchange -> {
            // The handler records the whole request before it sends the response, so seen is
            // complete once execute returns on the test thread.
            seen.append(exchange.getRequestMethod()).append(' ').append(exchange.getRequestURI().getQuery()).append(' ')
                    .append(exchange.getRequestHeaders().getFirst("Content-Type")).append(' ')
                    .append(exchange.getRequestHeaders().getFirst("X-App")).append('\n')
                    .append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "stored".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Reply", "done");
            // The exact byte count is passed, so the reply has a fixed Content-Length and is not
            // chunked.
            exchange.sendResponseHeaders(201, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
            // The single-entry map becomes the query string, which the handler records as v=2.
            HttpResponse response = new HttpRequestFactory()
                    .create(HttpMethod.POST, url, Collections.singletonMap("v", "2"))
                    .addHeader("X-App", "zenverix")
                    .addField("title", "Episode 1")
                    .execute();
            assertEquals(201, response.getCode());
            assertEquals("stored", response.getMessage());
            assertEquals("done", response.getHeader("X-Reply"));
            // The boundary is generated by the request, so only the header up to "boundary=" is
            // matched.
            assertTrue(seen.toString(), seen.toString().startsWith("POST v=2 multipart/form-data; boundary="));
            assertTrue(seen.toString(), seen.toString().contains(" zenverix\n"));
            // Each form part is expected to carry its own Content-Length (9 for "Episode 1"), then
            // a blank line, then the value ending in CRLF.
            assertTrue(seen.toString(), seen.toString().contains("name=\"title\"\r\nContent-Length: 9\r\n\r\nEpisode 1\r\n"));
        } finally {
            // stop(0) closes the server at once, even when an assertion has failed.
            server.stop(0);
        }
    }
}
