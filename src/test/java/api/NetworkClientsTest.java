/*
 * Runs the app's network clients against one stub server that all tests share. The server starts
 * before the first test and stops after the last. Synchronous clients are called directly.
 * HttpClient answers through callbacks, so post polls and idles the main looper until one of them
 * fires.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.annotation.Annotation;
import java.util.HashMap;

import app.support.AppConstants;
import feed.FeedResponse;
import listener.ResponseCallback;
import network.HttpClient;
import okhttp3.ResponseBody;
import stubserver.StubServer;

/** The app's Retrofit and Volley clients against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientsTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port; useForApp is what points the app's clients at
        // it.
        server = StubServer.start(0).useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void emptyBodyReadsAsNull() throws Exception {
        // An empty body must convert to null rather than throw; the null media type is accepted by
        // ResponseBody.create.
        Object feed = ItunesClients.getItunesClient().responseBodyConverter(FeedResponse.class, new Annotation[0])
                .convert(ResponseBody.create(null, ""));
        assertNull(feed);
    }

    @Test
    public void locatesCallerByCountryCode() throws Exception {
        // The stub server's location answer has to come back with country "US" through the ip-api
        // client and the ItunesJsonApi interface.
        assertEquals("US", IpApiClientHolder.getClient().create(ItunesJsonApi.class).fetchJson().execute().body().getCountry());
    }

    @Test
    public void httpClientReportsRefusalAsFailure() {
        // An unknown bearer token must reach onFailure, leaving the success slot null and putting
        // the server's "Unauthenticated" text in the failure slot.
        String[] answer = post("usercategory", new HashMap<>(), "no-such-token");
        assertNull(answer[0]);
        assertTrue(answer[1].contains("Unauthenticated"));
    }

    /** Sends a backend form POST through HttpClient; returns {success body, failure body}. */
    private static String[] post(String name, HashMap<String, String> params, String token) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appKey", AppConstants.APP_KEY);
        // A null token sends no Authorization header at all.
        if (token != null) headers.put("Authorization", "Bearer " + token);
        // Written by the callbacks: index 0 holds the success body and index 1 the failure body.
        String[] answer = new String[2];
        HttpClient.sendRequest("https://app.example/applink/public/api/auth/" + name, params, headers, "test", new ResponseCallback() {
            @Override
            public void onSuccess(String requestTag, String serverResponse) {
                answer[0] = serverResponse;
            }

            @Override
            public void onFailure(String requestTag, String serverResponse) {
                answer[1] = serverResponse;
            }
        });
        // Polls at most 400 times at 25 ms, about 10 seconds, and stops as soon as either callback
        // fills its slot. If neither fires, both slots come back null.
        for (int i = 0; i < 400 && answer[0] == null && answer[1] == null; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Idling the main looper delivers callbacks that HttpClient posts to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }
}
