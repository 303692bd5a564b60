/*
 * Runs NewEpisodeCheckTask over four subscriptions stored through PodcastRepository, with three of
 * their feeds served by a local StubServer, and inspects the notifications and stored last-episode
 * dates it leaves behind. setUp stores one subscription with no feed, one private feed that keeps
 * its Basic authorization value, and two public feeds. It then runs one check so the newest date
 * of each of the three feeds is recorded. Each test moves one stored date away with makeOneNew and
 * starts the check directly, through the scheduled alarm, or through a push message. It then
 * expects exactly one notification and the date written back. All repository reads go through bg,
 * because Room rejects the main thread.
 */
package app.support;

import static app.support.MediaTestSupport.await;
import static app.support.MediaTestSupport.bg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zenverix.app.MyFirebaseMessagingService;
import com.zenverix.app.receiver.SonnetAlarm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.stream.Collectors;

import app.data.PodcastRepository;
import app.data.SubscribedPodcast;
import com.sun.net.httpserver.HttpServer;
import stubserver.StubServer;

/**
 * The new-episode check over the subscriptions' feeds on the stand-in, started directly,
 * by the alarm and by a push message.
 */
@RunWith(RobolectricTestRunner.class)
public class NewEpisodeCheckTaskTest {
    private StubServer server;
    private Application app;
    private PodcastRepository repository;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.resetSingletons(); // whatever earlier tests left behind
        // The server listens on a free port, and every feed URL below is built from its url().
        server = StubServer.start(0).useForApp();
        app = RuntimeEnvironment.getApplication();
        repository = PodcastRepository.getInstance(app);
        // One without a feed, the private one (its Basic header kept with it), then two public ones.
        subscribe("1000003", null, null);
        subscribe("1000010", "feed/1000010", "Basic " + Base64.encodeToString("member:roundtable".getBytes(), Base64.NO_WRAP));
        subscribe("1000001", "feed/1000001", null);
        subscribe("1000002", "feed/1000002", null);
        // The inserts are not awaited one by one, so the test polls until all four rows can be
        // read back.
        await(() -> podcasts().size() == 4);
        // The first check only records each feed's newest date.
        new NewEpisodeCheckTask(app).execute().get();
        // Only three dates are expected, because the subscription with a null feed URL has nothing
        // to check.
        await(() -> podcasts().stream().filter(p -> p.getLastEpisodeDate() != null).count() == 3);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        MediaTestSupport.resetSingletons();
    }

    private void subscribe(String id, String feed, String authHeader) {
        SubscribedPodcast podcast = new SubscribedPodcast();
        podcast.setItunesId(id);
        podcast.setTitle("Podcast " + id);
        // A null feed stays null, so this subscription never gets a URL such as server.url() +
        // "null".
        podcast.setFeedUrl(feed == null ? null : server.url() + feed);
        podcast.setAuthHeader(authHeader);
        repository.insertPodcast(podcast);
    }

    private List<SubscribedPodcast> podcasts() {
        try {
            // bg runs the load on its own executor thread and blocks until it returns.
            return bg(repository::loadAllPodcasts);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private List<String> dates() {
        return podcasts().stream().map(SubscribedPodcast::getLastEpisodeDate).collect(Collectors.toList());
    }

    private SubscribedPodcast podcast(String id) {
        // get() throws NoSuchElementException if no subscription has this id.
        return podcasts().stream().filter(p -> id.equals(p.getItunesId())).findFirst().get();
    }

    /** Brushstrokes Weekly's stored date falls behind its feed. */
    private String makeOneNew() throws Exception {
        SubscribedPodcast brush = podcast("1000001");
        String newest = brush.getLastEpisodeDate();
        // The fixed date replaces the recorded newest one. The await below makes sure the update
        // is stored before any check reads it.
        brush.setLastEpisodeDate("Thu, 01 Jan 2026 06:00:00 +0000");
        repository.updatePodcast(brush);
        await(() -> !newest.equals(podcast("1000001").getLastEpisodeDate()));
        // The original newest date is returned so callers can confirm that the check writes it
        // back.
        return newest;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void assertOneNewEpisodeNotified(String newest) throws Exception {
        // Exactly one notification is expected, because every other feed still matches its stored
        // date.
        await(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        // The expected title differs from the stored podcast title "Podcast 1000001", so it comes
        // from the feed's episode.
        assertEquals("Painting with light", shadowOf(n).getContentTitle().toString());
        // The check stores the feed's newest date again, which restores the value that makeOneNew
        // replaced.
        await(() -> newest.equals(podcast("1000001").getLastEpisodeDate()));
    }

    @Test
    public void findsNoneWhenEveryFeedIsAsStored() throws Exception {
        List<String> before = dates();
        // execute().get() waits for the background work. Idling the main looper afterwards runs
        // anything it posted, so a late notification would still be counted.
        new NewEpisodeCheckTask(app).execute().get();
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications().size());
        assertEquals(before, dates());
    }

    @Test
    public void findsTheOneNewEpisodeAmongTheSubscriptions() throws Exception {
        String newest = makeOneNew();
        // Feed 1000002 is untouched, so its date must come through the check unchanged.
        String ledger = podcast("1000002").getLastEpisodeDate();
        new NewEpisodeCheckTask(app).execute().get();
        assertOneNewEpisodeNotified(newest);
        assertEquals(ledger, podcast("1000002").getLastEpisodeDate());
    }

    /** The first subscription's feed is put at the given address; the later ones are still checked. */
    private void checkAfter(String firstFeed) throws Exception {
        // Subscription 1000003 was inserted first in setUp. Giving it a feed puts the broken or
        // empty feed ahead of the other subscriptions.
        SubscribedPodcast pun = podcast("1000003");
        pun.setFeedUrl(firstFeed);
        repository.updatePodcast(pun);
        await(() -> firstFeed.equals(podcast("1000003").getFeedUrl()));
        String newest = makeOneNew();
        new NewEpisodeCheckTask(app).execute().get();
        assertOneNewEpisodeNotified(newest);
    }

    @Test
    public void aFeedThatFailsLeavesTheOthersChecked() throws Exception {
        // The server is not set up for feed 1000099, so this one feed's fetch fails.
        checkAfter(server.url() + "feed/1000099");
    }

    @Test
    public void aFeedWithoutEpisodesLeavesTheOthersChecked() throws Exception {
        // A second local server answers every path with a valid RSS channel that has no items.
        HttpServer quiet = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        quiet.createContext("/", ex -> {
            byte[] rss = "<rss version=\"2.0\"><channel><title>Not yet aired</title></channel></rss>".getBytes();
            ex.sendResponseHeaders(200, rss.length);
            ex.getResponseBody().write(rss);
            // close ends the exchange once the body has been written.
            ex.close();
        });
        quiet.start();
        try {
            checkAfter("http://127.0.0.1:" + quiet.getAddress().getPort() + "/feed");
        } finally {
            quiet.stop(0);
        }
    }

    @Test
    public void theAlarmIsScheduledAndRunsTheCheck() throws Exception {
        String newest = makeOneNew();
        // scheduleAlarm is expected to set alarm_set in the "Podcast" preferences and to register
        // an alarm, which Robolectric keeps so the test can fire it by hand.
        new SonnetAlarm().scheduleAlarm(app);
        assertTrue(app.getSharedPreferences("Podcast", Context.MODE_PRIVATE).getBoolean("alarm_set", false));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The saved intent is the broadcast the alarm would deliver, and passing it to onReceive
        // plays the system's part.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SonnetAlarm.class.getName(), fired.getComponent().getClassName());
        new SonnetAlarm().onReceive(app, fired);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // This is checked right after onReceive returns, so the lock must be taken before the
        // check finishes.
        assertTrue(lock.isHeld()); // kept awake while the check runs
        assertOneNewEpisodeNotified(newest);
        // The lock must be released once the check has notified and stored its date.
        await(() -> !lock.isHeld());
    }

    @Test
    public void aPushMessageRunsTheCheck() throws Exception {
        String newest = makeOneNew();
        // startCommand delivers the messaging intent as the system would, and only its "from"
        // extra is set.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "server")).create().startCommand(0, 1);
        assertOneNewEpisodeNotified(newest);
    }
}
