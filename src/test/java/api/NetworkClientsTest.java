package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.zenverix.app.model.Podcast;
import com.zenverix.app.utils.PreferenceManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.annotation.Annotation;
import java.util.Base64;
import java.util.HashMap;

import app.support.AppConstants;
import feed.ChannelEpisode;
import feed.FeedResponse;
import feed.PodcastChannel;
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
        server = StubServer.start(0).useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void searchesAndLooksUpItunes() throws Exception {
        ItunesSearchApi api = ItunesClientHolder.getClient().create(ItunesSearchApi.class);
        Podcast found = api.searchByMedia("byte sized", "podcast").execute().body().getResults().get(0);
        assertEquals("Byte Sized", found.getTitle());
        Podcast looked = api.lookupById("1000008").execute().body().getResults().get(0);
        assertEquals(server.url() + "feed/1000008", looked.getFeedUrl());
        assertFalse(api.searchPodcasts("podcast", 1318, 10, "US").blockingFirst().getResults().isEmpty());
    }

    @Test
    public void fetchesFeedIntoChannelWithEpisodes() throws Exception {
        PodcastDetailsApi api = ItunesClients.getItunesClient().create(PodcastDetailsApi.class);
        PodcastChannel channel = api.fetchDetailsCall(null, server.url() + "feed/1000008").execute().body().getChannel();
        assertEquals("Byte Sized", channel.getTitle());
        assertEquals(server.url() + "art/1000008.png", channel.getImage());
        assertEquals("Technology", channel.getCategories().get(0).getName());
        assertEquals(3, channel.getEpisodes().size());
        ChannelEpisode first = channel.getEpisodes().get(0);
        assertEquals(server.url() + "audio/1000008-1.wav", first.getEnclosure().getUrl());
        assertTrue(first.getPubDate().split("\\s+").length >= 4);

        // a private feed is read only with its Authorization header
        String privateFeed = server.url() + "feed/1000010";
        assertEquals(401, api.fetchDetailsCall(null, privateFeed).execute().code());
        String basic = "Basic " + Base64.getEncoder().encodeToString("member:roundtable".getBytes());
        assertEquals("Members Roundtable", api.fetchDetailsCall(basic, privateFeed).execute().body().getChannel().getTitle());
    }

    @Test
    public void emptyBodyReadsAsNull() throws Exception {
        Object feed = ItunesClients.getItunesClient().responseBodyConverter(FeedResponse.class, new Annotation[0])
                .convert(ResponseBody.create(null, ""));
        assertNull(feed);
    }

    @Test
    public void locatesCallerByCountryCode() throws Exception {
        assertEquals("US", IpApiClientHolder.getClient().create(ItunesJsonApi.class).fetchJson().execute().body().getCountry());
    }

    @Test
    public void backendAnswersWithTokenAndRefusesWithout() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("email", "net@test.example");
        String token = new JSONObject(post("login", form, null)[0]).getString("access_token");

        PodcastApi api = AuthApiClientHolder.getAuthClient().create(PodcastApi.class);
        PreferenceManager.setAccessToken(null);
        assertEquals(401, api.getTop40("US").execute().code());
        PreferenceManager.setAccessToken(token);
        JsonElement top = api.getTop40("US").execute().body();
        assertTrue(top.getAsJsonObject().get("data").getAsJsonArray().size() > 0);
    }

    @Test
    public void httpClientReportsRefusalAsFailure() {
        String[] answer = post("usercategory", new HashMap<>(), "no-such-token");
        assertNull(answer[0]);
        assertTrue(answer[1].contains("Unauthenticated"));
    }

    /** Sends a backend form POST through HttpClient; returns {success body, failure body}. */
    private static String[] post(String name, HashMap<String, String> params, String token) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appKey", AppConstants.APP_KEY);
        if (token != null) headers.put("Authorization", "Bearer " + token);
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
        for (int i = 0; i < 400 && answer[0] == null && answer[1] == null; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }
}
