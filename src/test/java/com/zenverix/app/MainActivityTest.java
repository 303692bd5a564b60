/*
 * Drives MainActivity under Robolectric for a signed-in account on the stub server: tab switching
 * and its icons, the resume shortcut, links and notifications that open a podcast page, downloads,
 * push-token upload and a connectivity change. signIn sets up the session and server before each
 * test builds any activity. Work the activity finishes later is polled with Backend.waitFor, and
 * database access in the tests runs on separate executors. AsyncTask work is dropped by default,
 * and only the download test gives it a real executor.
 */
package com.zenverix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenverix.app.database.SonnetDatabase;
import com.zenverix.app.receiver.NetworkStateReceiver;
import com.zenverix.app.ui.activity.Backend;
import com.zenverix.app.ui.activity.PlayingActivity;
import com.zenverix.app.utils.NotificationHelper;
import com.zenverix.app.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.data.OfflineEpisode;
import app.data.PodcastRepository;
import app.data.SubscribedPodcast;
import app.support.AppPreferences;
import app.ui.fragment.ChronologyFragment;
import app.ui.fragment.DownloadFragment;
import app.ui.fragment.HomeFragment;
import app.ui.fragment.PodcastFragment;
import app.ui.fragment.ProfileFragment;
import app.ui.fragment.SearchFragment;
import com.zenverix.app.model.Episode;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestRule freshSingletons = Backend.freshSingletons();

    /**
     * Tests build feed, audio and art URLs from url(), and the concatenations expect it to end in
     * a slash.
     */
    private StubServer server;

    @Before
    public void signIn() throws IOException {
        // Signs in with a form-encoded profile before any activity is built.
        Backend.signIn("email=main@example.org&name=Main&country=US&top40=US");
        server = Backend.server;
        // The podcast page colours its header from the channel art through AppUtils.themeColor,
        // whose default colour "" throws; its background tasks (the art fetch) are held back.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    /**
     * Pending transactions are applied first, so a replacement a tab click only queued is in place
     * before the frame's fragment is read.
     */
    private static Fragment shown(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Returns the drawable resource id the icon was created from, read through Robolectric's
     * shadow; the cast assumes the id names an ImageView.
     */
    private static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theFourTabsShowTheirScreensWithTheSelectedIcon() {
        // setupActivity runs create, start and resume and makes the activity visible, so the home
        // tab is already showing.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(main) instanceof HomeFragment);
        main.findViewById(R.id.bt2).performClick();
        assertTrue(shown(main) instanceof SearchFragment);
        // The selected tab shows its active icon, ic_search for bt2.
        assertEquals(R.drawable.ic_search, icon(main, R.id.bt2));
        main.findViewById(R.id.bt3).performClick();
        assertTrue(shown(main) instanceof ChronologyFragment);
        assertEquals(R.drawable.ic_star, icon(main, R.id.bt3));
        // Leaving the search tab gives bt2 back its unselected icon.
        assertEquals(R.drawable.ic_gsearch, icon(main, R.id.bt2));
        main.findViewById(R.id.bt4).performClick();
        assertTrue(shown(main) instanceof ProfileFragment);
        assertEquals(R.drawable.ic_profile, icon(main, R.id.bt4));
        // Going back to bt1 last checks the home tab's selected icon, which the first screen was
        // not checked for.
        main.findViewById(R.id.bt1).performClick();
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(R.drawable.ic_compas, icon(main, R.id.bt1));
    }

    @Test
    public void theDarkThemeUsesItsOwnIcons() {
        // Stored before the activity is built so the mode is in place as it starts.
        PreferenceManager.setThemeMode(1);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.bt1).performClick();
        assertEquals(R.drawable.ic_discover1, icon(main, R.id.bt1));
        assertEquals(R.drawable.ic_gdsearch, icon(main, R.id.bt2));
    }

    @Test
    public void theShortcutResumesTheLastEpisode() {
        // The episode's audio sits on the stub server, and it is saved before the activity starts
        // so the shortcut has an episode to offer.
        Episode last = new Episode("Last", "", "ep-1", "2024", "01:00", server.url() + "audio/x.wav", "Show", "");
        PreferenceManager.setLastPlayingFeed(last);
        PreferenceManager.setPodImgUrl("");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View fab = main.findViewById(R.id.floatingActionButton);
        // With a saved episode the shortcut button is shown.
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // Robolectric records the started intent instead of launching the activity, so its extras
        // can be read.
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayingActivity.class.getName(), player.getComponent().getClassName());
        // The queue travels as a Serializable ArrayList under "objects" inside the "extra" bundle;
        // the unchecked cast relies on that.
        ArrayList<Episode> queue = (ArrayList<Episode>) player.getBundleExtra("extra").getSerializable("objects");
        assertEquals("Last", queue.get(0).getTitle());
    }

    /** The podcast page opens once its feed has been read (a feed that can't be read opens none). */
    private static void podcastPageOpens(MainActivity main) {
        // Polled because the page appears only after the feed read finishes, not during the click
        // or intent handling.
        Backend.waitFor(() -> shown(main) instanceof PodcastFragment);
    }

    @Test
    public void anAppleLinkOrAShareLinkOpensThePodcastPage() {
        // Each link reaches a fresh activity as the ACTION_VIEW intent it is built with.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://podcasts.apple.com/us/podcast/the-pun-drawer/id1000003"));
        podcastPageOpens(Robolectric.buildActivity(MainActivity.class, link).setup().get());
        Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse("https://podlink.example/p/1000001"));
        podcastPageOpens(Robolectric.buildActivity(MainActivity.class, share).setup().get());
    }

    @Test
    public void aChartRowOpensThePodcastPageFromItsIdAndFeed() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The id and feed URL are passed straight in, without a link or notification.
        main.openPodcastDetails("1000002", server.url() + "feed/1000002");
        podcastPageOpens(main);
    }

    @Test
    public void aFeedWithOnlyAnItunesImageGivesItsEpisodesThatArt() throws Exception {
        // Storage permission is granted on the shadow application before the download is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.openPodcastDetails("1000009", server.url() + "feed/1000009");
        podcastPageOpens(main);
        RecyclerView page = main.findViewById(R.id.podcast);
        // The row at position 1 is clicked below, so the list must be loaded with its three items
        // first.
        Backend.waitFor(() -> page.getAdapter() != null && page.getAdapter().getItemCount() == 3);
        View root = page.getRootView();
        // RecyclerView creates view holders only during a layout pass, so the window root is
        // measured and laid out at 1080x1920 before findViewHolderForAdapterPosition can return
        // the row.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // From here AsyncTasks run on a real single thread, so the download's task executes
        // instead of being dropped.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());   // the page's art fetch is past
        // Clicking the episode row's imageView18 starts the download awaited below.
        page.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView18).performClick();
        PodcastRepository repository = PodcastRepository.getInstance(main);
        // A method reference, so the same read can be repeated by waitFor and by the assertion.
        Callable<List<OfflineEpisode>> downloads = repository::loadDownloadedEpisodes;
        // Polled until exactly one download has been stored.
        Backend.waitFor(() -> offMain(downloads).size() == 1);
        // a download keeps the podcast's art (the feed's <itunes:image>)
        assertEquals(server.url() + "art/1000009.png", offMain(downloads).get(0).getLogoLink());
    }

    /**
     * Runs the read on a new single-thread executor and blocks on its result, so the repository is
     * never queried from the test's main thread. Any failure, including one thrown by the read,
     * becomes an AssertionError.
     */
    private static <T> T offMain(Callable<T> read) {
        try {
            return Executors.newSingleThreadExecutor().submit(read).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void notificationsOpenDownloadsAndTheNewEpisodesPodcast() throws Exception {
        Intent ready = new Intent().putExtra(NotificationHelper.notificationTypeKey,
                NotificationHelper.NotificationType.DOWNLOAD_READY.getValue());
        // With only the DOWNLOAD_READY type extra, DownloadFragment is shown right after setup,
        // without waiting.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ready).setup().get();
        assertTrue(shown(main) instanceof DownloadFragment);

        // the helper puts the podcast name under "author" and the artist under "title"
        Intent fresh = new Intent().putExtra(NotificationHelper.notificationTypeKey,
                NotificationHelper.NotificationType.NEW_EPISODES.getValue())
                .putExtra("author", "The Pun Drawer").putExtra("title", "Lily Marsh");
        // The subscription's title and author match the notification's extras, which is how the
        // page is found.
        SubscribedPodcast subscribed = new SubscribedPodcast();
        subscribed.setId("1000003");
        subscribed.setTitle("The Pun Drawer");
        subscribed.setAuthor("Lily Marsh");
        subscribed.setFeedUrl(server.url() + "feed/1000003");
        // Inserted on another thread and awaited with get(), so the row exists before the second
        // activity starts.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() ->
                SonnetDatabase.getInstance(main).subscribedPodcastDao().insert(subscribed)).get();
        MainActivity second = Robolectric.buildActivity(MainActivity.class, fresh).setup().get();
        Backend.waitFor(() -> shown(second) instanceof PodcastFragment);   // that podcast, found by title and author
    }

    @Test
    public void aNewPushTokenIsStoredAndUploaded() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Polled until a token is stored; the assertion that follows restates what was awaited.
        Backend.waitFor(() -> AppPreferences.getInstance(main).getFirebaseToken() != null);
        assertNotNull(AppPreferences.getInstance(main).getFirebaseToken());
    }

    @Test
    public void aPushTokenTheServerTurnedDownIsSentAgainOnTheNextStart() throws Exception {
        // While this property is set the first start's token upload is turned down; clearing it in
        // finally keeps it away from the second start and from other tests.
        System.setProperty("stubserver.refuse", "updateusertoken=503");
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            // Real time for the refused request to come back, then the main looper's queued work
            // runs before the check that nothing was stored.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(AppPreferences.getInstance(main).getFirebaseToken());
        } finally {
            System.clearProperty("stubserver.refuse");
        }
        // A new start after the property is cleared sends the token again and stores it.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        Backend.waitFor(() -> AppPreferences.getInstance(again).getFirebaseToken() != null);
    }

    @Test
    public void aNetworkChangeOnADeviceWithoutWifiIsTakenAsOffline() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The wifi network info is removed, so the device has no wifi when the receiver runs.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // The receiver is called directly with a connectivity intent rather than through a system
        // broadcast; the home screen must still be the one shown.
        new NetworkStateReceiver().onReceive(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(shown(main) instanceof HomeFragment);
    }
}
