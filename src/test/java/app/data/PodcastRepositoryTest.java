/*
 * Exercises PodcastRepository on a real SonnetDatabase under Robolectric. setUp resets the
 * singletons and gets a fresh repository. tearDown closes the database and clears the static
 * instances, so the next test builds new ones. Writes finish asynchronously, so checks go through
 * waitFor, which polls while idling the main looper. await observes LiveData until a predicate
 * holds. Blocking reads run off the main thread through bg.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zenverix.app.database.SonnetDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/** The data jobs through PodcastRepository on the app's own SonnetDatabase. */
@RunWith(RobolectricTestRunner.class)
public class PodcastRepositoryTest {
    /**
     * Two subscription rows. The first has a feed URL and a gap at cat3. The test expects
     * categories 5 and 6 only, so the 8 in cat4 after the null is not kept. The second row has a
     * null feed URL and no categories.
     */
    private static final String SERVER_JSON = "["
            + "{\"itunes_id\":\"101\",\"title\":\"Morning News\",\"author\":\"Ann\",\"img\":\"http://127.0.0.1/art/101.png\","
            + "\"language\":\"en\",\"feedurl\":\"http://127.0.0.1/feed/101\",\"cat1\":\"5\",\"cat2\":\"6\",\"cat3\":null,"
            + "\"cat4\":\"8\",\"cat5\":null,\"cat6\":null},"
            + "{\"itunes_id\":\"102\",\"title\":\"Tech Talk\",\"author\":\"Bob\",\"img\":\"http://127.0.0.1/art/102.png\","
            + "\"language\":\"de\",\"feedurl\":null,\"cat1\":null,\"cat2\":null,\"cat3\":null,\"cat4\":null,\"cat5\":null,\"cat6\":null}]";

    private PodcastRepository repo;

    @Before
    public void setUp() throws Exception {
        // Clears singletons left by earlier tests, so getInstance builds the repository against a
        // new database.
        app.support.MediaTestSupport.resetSingletons();
        repo = PodcastRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        SonnetDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        // Every static field whose type is its own class is nulled, which drops the cached
        // instance. The database is closed first so the discarded instance releases its
        // connection.
        for (Class<?> c : new Class<?>[]{SonnetDatabase.class, PodcastRepository.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c) { f.setAccessible(true); f.set(null, null); }
            }
        }
    }

    @Test
    public void importsSubscriptionsFromServerJson() throws Exception {
        // The import finishes asynchronously, so the test waits until both rows can be read back.
        repo.insertParsedPodcasts(JsonParser.parseString(SERVER_JSON).getAsJsonArray());
        waitFor(() -> bg(repo::loadAllPodcasts).size() == 2);
        // A predicate of p -> true takes the first non-null emission, which is the stored row.
        SubscribedPodcast news = await(repo.observePodcastByItunesId("101"), p -> true);
        assertEquals("Morning News", news.getTitle());
        assertEquals("http://127.0.0.1/feed/101", news.getFeedUrl());
        assertArrayEquals(new String[]{"5", "6"}, news.getCategories());
        SubscribedPodcast tech = await(repo.observePodcastByItunesId("102"), p -> true);
        // A null feed URL stays null, and a row with every category null gives an empty array, not
        // null.
        assertNull(tech.getFeedUrl());
        assertEquals(0, tech.getCategories().length);
    }

    @Test
    public void listsFindsUpdatesAndUnsubscribes() throws Exception {
        // Only the second row is imported, so the list observed next must reach exactly one entry.
        JsonArray one = new JsonArray();
        one.add(JsonParser.parseString(SERVER_JSON).getAsJsonArray().get(1));
        repo.insertParsedPodcasts(one);
        List<SubscribedPodcast> all = await(repo.observeAllPodcasts(), l -> l.size() == 1);
        SubscribedPodcast found = await(repo.observePodcastByTitleAndAuthor("Tech Talk", "Bob"), p -> true);
        assertEquals("102", found.getId());

        found.setAscending(true);
        found.setLastEpisodeDate("Mon, 01 Jun 2026 10:00:00");
        repo.updatePodcast(found);
        // Waits for an emission with ascending set, since the LiveData can first deliver the row
        // as it was before the update.
        SubscribedPodcast updated = await(repo.observePodcastByTitle("Tech Talk"), p -> Boolean.TRUE.equals(p.isAscending()));
        assertEquals("Mon, 01 Jun 2026 10:00:00", updated.getLastEpisodeDate());
        // The same row id shows the update changed the existing row instead of inserting a second
        // one.
        assertEquals(all.get(0).getRowId(), updated.getRowId());

        repo.deletePodcastByItunesId("102");
        // Returns only once an emission is empty, proving the unsubscribe removed the row.
        await(repo.observeAllPodcasts(), List::isEmpty);
    }

    @Test
    public void savesPlaybackPosition() throws Exception {
        EpisodePosition record = new EpisodePosition();
        record.setEpisodeId("ep-1");
        record.setPodcastId("pod-1");
        record.setTitle("Episode 1");
        record.setLastPlayed(new Date());
        // Insert and find are blocking calls, so bg runs them on a worker thread.
        bg(() -> { repo.insertPosition(record); return null; });
        EpisodePosition stored = bg(() -> repo.findPosition("ep-1", "pod-1"));

        stored.setPosition(42000);
        repo.insertOrUpdatePosition(stored);
        // The update is not awaited directly; the test keeps re-reading until the stored position
        // reads 42000.
        waitFor(() -> bg(() -> repo.findPosition("ep-1", "pod-1")).getPosition() == 42000);
    }

    /** Blocking repository calls run off the main thread, as the app makes them. */
    private static <T> T bg(Callable<T> call) throws Exception {
        try {
            // Each call gets its own single-thread executor, and get blocks until the call
            // finishes.
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (ExecutionException e) {
            // The worker's own exception is rethrown instead of the ExecutionException that wraps
            // it, so test failures show the real cause.
            throw (Exception) e.getCause();
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives the condition 5 seconds and fails the test with "timed out" after that.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling before each check runs the LiveData deliveries and other main-thread work
            // that the writes posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
        }
    }

    private static <T> T await(LiveData<T> data, Predicate<T> until) throws Exception {
        AtomicReference<T> last = new AtomicReference<>();
        Observer<T> observer = last::set;
        // observeForever needs no lifecycle owner. A null emission never satisfies the wait, and
        // the finally block removes the observer even when the wait times out.
        data.observeForever(observer);
        try {
            waitFor(() -> last.get() != null && until.test(last.get()));
            return last.get();
        } finally {
            data.removeObserver(observer);
        }
    }
}
