package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.zenverix.app.model.Episode;
import com.zenverix.app.model.Podcast;
import com.zenverix.app.utils.PreferenceManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.model.Category2;

/** The rules the shared models and AssetReader hold for the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class SharedModelsTest {

    @Test
    public void assetsReadWithTheCategoryIds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONArray categories = new JSONArray(AssetReader.readAsset(context, "category.json"));
        assertEquals(8, categories.length());
        assertEquals("8", categories.getJSONObject(7).getString("id"));
        assertEquals("Technology", categories.getJSONObject(7).getString("name"));
        assertEquals(8, new JSONArray(AssetReader.read(context, "feat_cats.json")).length());
        assertEquals("US", new JSONArray(AssetReader.readAsset(context, "countries.json"))
                .getJSONObject(0).getString("country_code"));
        // A missing asset gives no text, which the callers' JSON parse rejects.
        assertEquals("", AssetReader.readAsset(context, "absent.json"));
    }

    @Test
    public void categoryRowIsFoundByItsIdAlone() {
        ArrayList<Category2> rows = new ArrayList<>();
        rows.add(new Category2("Arts", new ArrayList<Podcast>(), "1"));
        rows.add(new Category2("News", new ArrayList<Podcast>(), "5"));
        Category2 key = new Category2("", null, "5");
        assertTrue(rows.contains(key));
        assertEquals(1, rows.indexOf(key));
        assertEquals(-1, rows.indexOf(new Category2("", null, "7")));
    }

    @Test
    public void findIndexLooksUpTheEpisodeGuid() {
        ArrayList<Episode> episodes = new ArrayList<>();
        episodes.add(new Episode("g1", "One", "d", "d", "1:00", "u1", "Show", "img", "no", "s"));
        episodes.add(new Episode("Two", "desc", "g2", "d", "2:00", "u2", "Show", "img"));
        assertEquals(1, AssetReader.findIndex(episodes, "g2"));
        assertEquals(-1, AssetReader.findIndex(episodes, "g3"));
        assertEquals(-1, AssetReader.findIndex(episodes, null));
    }

    @Test
    public void itunesResultAndLastEpisodeKeepTheirValues() {
        Podcast podcast = new Gson().fromJson("{\"collectionId\":1000001,\"collectionName\":\"Brushstrokes\","
                + "\"artistName\":\"Mara\",\"feedUrl\":\"http://h/feed/1\",\"artworkUrl600\":\"http://h/art/1.png\","
                + "\"genres\":[\"Arts\",\"Podcasts\"]}", Podcast.class);
        assertEquals("1000001", podcast.getGuid());
        assertEquals("Brushstrokes", podcast.getName());
        assertEquals("Mara", podcast.getAuthor());
        assertEquals("http://h/feed/1", podcast.getFeedUrl());
        assertEquals("http://h/art/1.png", podcast.getArtworkUrl());

        Episode episode = new Episode("Two", "desc", "g2", "Mon", "2:00", "http://h/audio/2.wav", "Show", "img");
        episode.setPodcastId("1000001");
        PreferenceManager.setLastPlayingFeed(episode);
        Episode back = PreferenceManager.getLastPlayingFeed();
        assertEquals("g2", back.getGuid());
        assertEquals("http://h/audio/2.wav", back.getAudioUrl());
        assertEquals("Show", back.getShowTitle());
        assertEquals("1000001", back.getPodcastId());
        PreferenceManager.setLastPlayingFeed(null);
        assertNull(PreferenceManager.getLastPlayingFeed());
    }
}
