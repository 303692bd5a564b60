/*
 * These Robolectric tests drive MainActivity against a local stub server to check the podcast
 * page, the Favorites (chronology) lists and the Downloads tabs. Each test signs in through
 * ScreenTests in @Before and gets the repository and a fresh activity. Most tests then store
 * subscriptions with subscribe, open Favorites through the bt3 button and tap a podcast to reach
 * PodcastFragment. They check the page's RecyclerView, its dialogs, the repository and the
 * server's subscription list. Repository reads run on a separate thread through offMain, and each
 * asynchronous effect is awaited with waitFor, which advances the main looper.
 */
package app.ui.fragment;

import static app.ui.fragment.ScreenTests.count;
import static app.ui.fragment.ScreenTests.shown;
import static app.ui.fragment.ScreenTests.tap;
import static app.ui.fragment.ScreenTests.view;
import static app.ui.fragment.ScreenTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import com.zenverix.app.model.Episode;
import com.zenverix.app.model.Podcast;
import com.zenverix.app.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.adapters.PodcastChannelAdapter;
import app.adapters.PodcastInfo;
import app.adapters.Title;
import app.data.OfflineEpisode;
import app.data.PodcastRepository;
import app.data.SubscribedPodcast;
import feed.PodcastChannel;
import stubserver.StubServer;

/** The podcast page, Favorites and Downloads, shown as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class PodcastScreensTest {

    /**
     * Subscriptions store their pubDate in this pattern, formatted with Locale.US so that day and
     * month names are English whatever the device language is.
     */
    private static final String DATE = "EEE, dd MMM yyyy HH:mm:ss";

    private StubServer server;
    private PodcastRepository repository;
    private MainActivity main;

    @Before
    public void open() throws Exception {
        // Sign-in comes first because it resets the app's singletons, so the repository and
        // activity fetched next belong to this test; user category "3" is registered on the
        // server.
        server = ScreenTests.signIn("3");
        repository = PodcastRepository.getInstance(RuntimeEnvironment.getApplication());
        // setupActivity takes MainActivity through create, start and resume, so its views exist
        // before any test clicks them.
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stop() {
        // Only the server is stopped here; leftover static app state is dropped by the next test's
        // signIn.
        ScreenTests.signOut(server);
    }

    /**
     * Runs the read on a new single-thread executor and blocks on get(), keeping repository
     * queries off the test's main thread; a failure in the read surfaces as ExecutionException.
     */
    private static <T> T offMain(Callable<T> read) throws Exception {
        return Executors.newSingleThreadExecutor().submit(read).get();
    }

    /**
     * Scans every stored podcast for the id and gives null when none matches; callers use null to
     * mean "not subscribed".
     */
    private SubscribedPodcast stored(String id) throws Exception {
        for (SubscribedPodcast p : offMain(() -> repository.loadAllPodcasts())) {
            if (id.equals(p.getId())) return p;
        }
        return null;
    }

    /** Subscribes to a catalogue podcast as the page stores it, updated at the date given. */
    private void subscribe(String id, String title, String feed, Date updated) throws Exception {
        SubscribedPodcast p = new SubscribedPodcast();
        p.setId(id);
        p.setTitle(title);
        // The feed name picks a stub feed path under the server's URL; a name the server cannot
        // serve gives the failing-feed case below.
        p.setFeedUrl(server.url() + "feed/" + feed);
        p.setPubDate(new SimpleDateFormat(DATE, Locale.US).format(updated));
        // New subscriptions start descending; the order tests expect isAscending to turn true
        // after one tap on the order icon.
        p.setAscending(false);
        repository.insertPodcast(p);
        // insertPodcast may finish later, so this polls stored until the row is readable; checked
        // exceptions are rethrown as AssertionError because a BooleanSupplier cannot throw them.
        waitFor(() -> { try { return stored(id) != null; } catch (Exception e) { throw new AssertionError(e); } });
    }

    private RecyclerView page() {
        // view runs pending fragment transactions first, so this finds the list of whichever page
        // has just been committed.
        return view(main, R.id.podcast);
    }

    private PodcastChannelAdapter adapter() {
        return (PodcastChannelAdapter) page().getAdapter();
    }

    /** Opens Favorites and the podcast in its "this week" section; waits for the episodes. */
    private void openFromFavorites(int rows) throws Exception {
        openFromFavorites(R.id.chronology1_recycler, rows);
    }

    private void openFromFavorites(int section, int rows) throws Exception {
        // bt3 opens Favorites, which sorts the stored subscriptions into dated sections.
        view(main, R.id.bt3).performClick();
        // Waits until exactly one subscription appears in the section, so the tap below hits that
        // podcast.
        waitFor(() -> count(view(main, section)) == 1);
        // Id 0 clicks the whole row rather than a view inside it.
        tap(view(main, section), 0, 0);
        // rows counts the header plus the episode rows, so 3 means a header and two episodes.
        waitFor(() -> shown(main) instanceof PodcastFragment && count(page()) == rows);
    }

    /** The text of the view with the id in the row at the position. */
    private String text(int position, int id) {
        // Tapping with -1 only measures, lays out and scrolls, which makes the view holder at the
        // position exist; without it the lookup can return null.
        tap(page(), position, -1);
        return ((TextView) page().findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private String label() {
        // Row 0 is the header, whose subscribe label reads "Subscribe" or "Unsubscribe".
        return text(0, R.id.tv_subscribe);
    }

    private String subscriptions() throws Exception {
        // Uses the token stored at sign-in; tests check the answer only with contains on a podcast
        // id.
        return ScreenTests.post(server, "userSubscriptions", "", PreferenceManager.getAccessToken());
    }

    @Test
    public void favoritesGroupTheSubscriptionsAndOpenThePodcastPage() throws Exception {
        subscribe("1000003", "The Pun Drawer", "1000003", new Date());
        // The literal 800L keeps the product in long arithmetic: 800 × 24 × 3600 × 1000 =
        // 69,120,000,000 ms, far past int range; that date puts this podcast in the fourth
        // section.
        subscribe("1000006", "Lab Notes Radio", "1000006", new Date(System.currentTimeMillis() - 800L * 24 * 3600 * 1000));
        view(main, R.id.bt3).performClick();
        waitFor(() -> count(view(main, R.id.chronology4_recycler)) == 1);
        // With one podcast dated now and one 800 days back, the second section has nothing and
        // stays hidden.
        assertEquals(View.GONE, view(main, R.id.chronology2).getVisibility());
        // header, then the feed's two episodes
        openFromFavorites(3);
        assertEquals("The Pun Drawer", adapter().getInfo().getTitle());
        assertEquals("Unsubscribe", label());
    }

    @Test
    public void favoritesReadTheFeedsEnglishDatesOnADeviceInAnotherLanguage() throws Exception {
        Locale device = Locale.getDefault();
        // A German default locale makes locale-less date parsing expect German names, so this
        // checks that the English pubDate still places the podcast in the first section.
        Locale.setDefault(Locale.GERMANY);
        try {
            subscribe("1000003", "The Pun Drawer", "1000003", new Date());
            view(main, R.id.bt3).performClick();
            waitFor(() -> count(view(main, R.id.chronology1_recycler)) == 1);
        } finally {
            // Restored in finally so a failed wait cannot leave later tests running in German.
            Locale.setDefault(device);
        }
    }

    @Test
    public void aSubscriptionIsStoredOpensFromFavoritesAndAConfirmedUnsubscribeGoesBack() throws Exception {
        Podcast podcast = new Podcast(server.url() + "art/1000005.png", "Morning Brief Desk", "", "1000005", server.url() + "feed/1000005");
        PodcastChannel channel = new PodcastChannel();
        channel.setTitle("Morning Brief Desk");
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, PodcastFragment.newInstance(podcast, channel, true)).commit();
        waitFor(() -> count(page()) == 3);
        assertEquals("Subscribe", label());

        tap(page(), 0, R.id.layout_sub);
        waitFor(() -> "Unsubscribe".equals(label()));
        // A subscription counts only once it is both in the local store and in the server's list.
        waitFor(() -> { try { return stored("1000005") != null && subscriptions().contains("1000005"); } catch (Exception e) { throw new AssertionError(e); } });
        // the order chosen right after subscribing is kept
        tap(page(), 0, R.id.orderIcon);
        waitFor(() -> { try { return stored("1000005").isAscending(); } catch (Exception e) { throw new AssertionError(e); } });

        // Favorites (undated, so under "older") shows its cover, and it opens on its episodes
        view(main, R.id.bt3).performClick();
        // This subscription has no pubDate, so it is listed in the fourth section.
        waitFor(() -> count(view(main, R.id.chronology4_recycler)) == 1);
        tap(view(main, R.id.chronology4_recycler), 0, -1);
        // Waits on the first child's cover image, which must load before the list is opened.
        waitFor(() -> ((ImageView) ((RecyclerView) view(main, R.id.chronology4_recycler)).getChildAt(0).findViewById(R.id.imageView2)).getDrawable() != null);
        openFromFavorites(R.id.chronology4_recycler, 3);
        // Tapping the subscribe area while subscribed opens a confirmation dialog instead of
        // unsubscribing at once.
        tap(page(), 0, R.id.layout_sub);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // A confirmed unsubscribe leaves the page, and both the local row and the server entry are
        // gone.
        waitFor(() -> shown(main) instanceof ChronologyFragment);
        assertTrue(stored("1000005") == null);
        assertFalse(subscriptions().contains("1000005"));
    }

    @Test
    public void aLinkToAnEpisodeOpensThePageOnItsPlayerSheet() throws Exception {
        Podcast podcast = new Podcast("", "Morning Brief Desk", "", "1000005", server.url() + "feed/1000005");
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, PodcastFragment.newInstanceForEpisode(podcast, new PodcastChannel(), "1000005-2")).commit();
        // The page is opened for episode "1000005-2"; the test waits for both the loaded list and
        // a dialog with the episode title view, the player sheet.
        waitFor(() -> count(page()) == 3 && ShadowDialog.getLatestDialog().findViewById(R.id.textView43) != null);
        assertEquals("Wednesday briefing", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView43)).getText().toString());
    }

    @Test
    public void aCancelledUnsubscribeKeepsTheSubscription() throws Exception {
        subscribe("1000003", "The Pun Drawer", "1000003", new Date());
        openFromFavorites(3);
        tap(page(), 0, R.id.layout_sub);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Cancelling the sheet must leave the page, its label and the stored subscription
        // unchanged.
        sheet.cancel();
        ScreenTests.waitFor(() -> !sheet.isShowing());
        assertTrue(shown(main) instanceof PodcastFragment);
        assertEquals("Unsubscribe", label());
        assertTrue(stored("1000003") != null);
    }

    @Test
    public void theOrderIsReversedAndKept() throws Exception {
        subscribe("1000003", "The Pun Drawer", "1000003", new Date());
        openFromFavorites(3);
        // Row 1 is the first episode under the header; in this two-episode feed, reversing the
        // order moves that title to row 2.
        String newest = text(1, R.id.textView42);
        tap(page(), 0, R.id.orderIcon);
        waitFor(() -> newest.equals(text(2, R.id.textView42)));
        waitFor(() -> { try { return stored("1000003").isAscending(); } catch (Exception e) { throw new AssertionError(e); } });
    }

    @Test
    public void aSwipedEpisodeIsMarkedPlayedAndBack() throws Exception {
        subscribe("1000003", "The Pun Drawer", "1000003", new Date());
        openFromFavorites(3);
        // togglePlayed is called on the adapter directly; one toggle records one play and a second
        // removes it again.
        adapter().togglePlayed(1);
        assertTrue(adapter().isPlayed(1));
        waitFor(() -> { try { return offMain(() -> repository.listEpisodePlays()).size() == 1; } catch (Exception e) { throw new AssertionError(e); } });
        adapter().togglePlayed(1);
        assertFalse(adapter().isPlayed(1));
        waitFor(() -> { try { return offMain(() -> repository.listEpisodePlays()).isEmpty(); } catch (Exception e) { throw new AssertionError(e); } });
    }

    /** Subscribes to The Pun Drawer, opens its page, downloads its first episode; gives that episode's title. */
    private String downloadTheFirstEpisode() throws Exception {
        // Storage permission is granted first so that tapping the download icon starts a download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        subscribe("1000003", "The Pun Drawer", "1000003", new Date());
        openFromFavorites(3);
        String title = text(1, R.id.textView42);
        tap(page(), 1, R.id.imageView18);
        // The download counts once the repository holds exactly one downloaded episode.
        waitFor(() -> { try { return offMain(() -> repository.loadDownloadedEpisodes()).size() == 1; } catch (Exception e) { throw new AssertionError(e); } });
        return title;
    }

    @Test
    public void anEpisodeIsDownloadedAndASecondTapOpensDownloads() throws Exception {
        String title = downloadTheFirstEpisode();
        OfflineEpisode download = offMain(() -> repository.loadDownloadedEpisodes()).get(0);
        assertEquals(title, download.getTitle());
        // The stored link must point at the stub server's audio path, which ties the download to
        // the feed's enclosure.
        assertTrue(download.getMp3Link().startsWith(server.url() + "audio/"));
        // A second tap on the icon of an episode already downloading opens Downloads instead of
        // starting it again.
        tap(page(), 1, R.id.imageView18);
        waitFor(() -> shown(main) instanceof DownloadFragment);
    }

    @Test
    public void theEpisodesComeBackWithTheirToolsAfterAbout() throws Exception {
        subscribe("1000003", "The Pun Drawer", "1000003", new Date());
        openFromFavorites(3);
        // The header's relative2 view switches the page to a mode with only two rows; relative1
        // switches back, and the coordinator view must be visible again.
        tap(page(), 0, R.id.relative2);
        waitFor(() -> count(page()) == 2 && header() != null);
        header().findViewById(R.id.relative1).performClick();
        waitFor(() -> count(page()) == 3 && header() != null);
        assertEquals(View.VISIBLE, header().findViewById(R.id.coordinator).getVisibility());
    }

    /** The laid-out header row, if it is laid out. */
    private View header() {
        // Lays the list out first; the header holder is null until row 0 is laid out.
        tap(page(), 0, -1);
        RecyclerView.ViewHolder row = page().findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView;
    }

    @Test
    public void aRowRedrawnForAnotherEpisodeDownloadsThatEpisode() throws Exception {
        String first = downloadTheFirstEpisode();
        // (held waiting: the polling thread's clock runs free, and a running download's reports would never let the looper idle)
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Marks the first download's shadow request as pending so it stays held during the rest of
        // the test.
        shadowOf(shadowOf(manager).getRequest(offMain(() -> repository.loadDownloadedEpisodes()).get(0).getDownloadId())).setStatus(DownloadManager.STATUS_PENDING);
        // Reversing the order makes row 1 be rebound to the feed's other episode.
        tap(page(), 0, R.id.orderIcon);
        waitFor(() -> !first.equals(text(1, R.id.textView42)));
        // The rebound row's icon must download its own episode, giving two stored downloads, and
        // must not open Downloads.
        tap(page(), 1, R.id.imageView18);
        waitFor(() -> { try { return offMain(() -> repository.loadDownloadedEpisodes()).size() == 2; } catch (Exception e) { throw new AssertionError(e); } });
        assertTrue(shown(main) instanceof PodcastFragment);
    }

    @Test
    public void episodeRowsBoundBeforeThePlayedListIsReadShowUndimmed() {
        // the page reads its played list on another thread, and its feed may answer first
        ArrayList<Episode> episodes = new ArrayList<>(List.of(new Episode("1", "Pilot", "", "", "", server.url() + "audio/1000003-1.wav", "The Pun Drawer", "", "no", "")));
        // The adapter is built directly and given no played list, the state the page is in when
        // its feed answers before the played list is read.
        PodcastChannelAdapter early = new PodcastChannelAdapter(main, episodes, false, "1000003", null);
        early.setInfo(new PodcastInfo("1000003", "The Pun Drawer", R.string.subscribe, "", "", 0, R.drawable.subscribe_background));
        early.setHeader(new Title(""));
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(early);
        // The list replaces the activity's content so that tap can measure and lay it out as the
        // root view's child.
        main.setContentView(list);
        tap(list, 1, -1);
        // An alpha of exactly 1 means the episode row at position 1 is not dimmed as played.
        assertEquals(1f, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textView42).getAlpha(), 0);
    }

    @Test
    public void aFeedThatFailsToLoadShowsTheHeaderAlone() throws Exception {
        subscribe("1000003", "The Pun Drawer", "999", new Date());
        view(main, R.id.bt3).performClick();
        waitFor(() -> count(view(main, R.id.chronology1_recycler)) == 1);
        tap(view(main, R.id.chronology1_recycler), 0, 0);
        // Waits for the loading dialog to close; the page then holds only its header, still titled
        // from the stored subscription.
        waitFor(() -> shown(main) instanceof PodcastFragment && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, count(page()));
        assertEquals("The Pun Drawer", adapter().getInfo().getTitle());
    }

    @Test
    public void aFeedWithOddEntriesListsEachEpisodeOnce() throws Exception {
        // Lab Notes Radio: two episodes, one with no audio, then one with a bare date and a worded duration
        subscribe("1000006", "Lab Notes Radio", "1000006", new Date());
        openFromFavorites(4);
        assertEquals("Field notes", text(3, R.id.textView42));
        assertEquals("2026-11-10", text(3, R.id.textView45));
        assertEquals("4 min", text(3, R.id.textView46));
        // as scrolling to the end asks for more
        ((PodcastFragment) shown(main)).renderEpisodes();
        assertEquals(4, count(page()));
    }

    @Test
    public void pagesLeftBeforeTheirAnswersArriveKeepTheAppRunning() throws Exception {
        subscribe("1000003", "The Pun Drawer", "1000003", new Date());
        view(main, R.id.bt3).performClick();
        waitFor(() -> count(view(main, R.id.chronology1_recycler)) == 1);
        tap(view(main, R.id.chronology1_recycler), 0, 0);
        // Checked at once, without waiting, so the page is left while its loading dialog still
        // shows.
        assertTrue(shown(main) instanceof PodcastFragment && ShadowDialog.getLatestDialog().isShowing());
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof ChronologyFragment && !ShadowDialog.getLatestDialog().isShowing());

        // a subscription with no feed URL yet is looked up first
        SubscribedPodcast noFeed = new SubscribedPodcast();
        noFeed.setId("1000005");
        // Only the id is set, so the page must first look up the podcast before loading any feed.
        repository.insertPodcast(noFeed);
        view(main, R.id.bt3).performClick();
        waitFor(() -> count(view(main, R.id.chronology4_recycler)) == 1);
        tap(view(main, R.id.chronology4_recycler), 0, 0);
        // bt1 leaves for Home before that lookup answers, and its loading dialog must close.
        view(main, R.id.bt1).performClick();
        waitFor(() -> shown(main) instanceof HomeFragment && !ShadowDialog.getLatestDialog().isShowing());

        // a link to an episode
        Podcast podcast = new Podcast("", "Morning Brief Desk", "", "1000005", server.url() + "feed/1000005");
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, PodcastFragment.newInstanceForEpisode(podcast, new PodcastChannel(), "1000005-2")).commit();
        // The left page's list is kept so that its late answer can be checked after Favorites is
        // shown.
        RecyclerView left = page();
        view(main, R.id.bt3).performClick();
        // The left list still receives its 3 rows while Favorites is shown, and the app keeps
        // running.
        waitFor(() -> shown(main) instanceof ChronologyFragment && count(left) == 3);
    }

    @Test
    public void downloadsListCompletedAndRunningEpisodesAndBothCanBeRemoved() throws Exception {
        // Status 0 gives the "Done" episode in the completed tab and status 1 the "Running" one in
        // the running tab.
        for (int status = 0; status < 2; status++) {
            OfflineEpisode e = new OfflineEpisode();
            e.setTitle(status == 0 ? "Done" : "Running");
            e.setDesc("An episode");
            e.setFileName("sapp" + status + ".mp3");
            e.setStatus(status);
            e.setDate(new Date());
            repository.insertEpisodeAsync(e);
        }
        view(main, R.id.bt3).performClick();
        // lin_downlaod opens the Downloads screen on its completed tab, whose list has the id
        // page2.
        view(main, R.id.lin_downlaod).performClick();
        waitFor(() -> count(view(main, R.id.page2)) == 1);
        // Tapping the title opens a sheet showing that episode's title.
        tap(view(main, R.id.page2), 0, R.id.top_title);
        assertEquals("Done", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView43)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        tap(view(main, R.id.page2), 0, R.id.delete);
        // The row's delete icon opens a dialog whose own delete view confirms the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitFor(() -> count(view(main, R.id.page2)) == 0);

        // relative2 switches Downloads to the running tab, which lists the status 1 episode.
        view(main, R.id.relative2).performClick();
        waitFor(() -> count(view(main, R.id.page2)) == 1 && ((TextView) view(main, R.id.top_title)).getText().toString().equals("Running"));
        // A running episode is removed through its clear_download view, with no confirmation.
        tap(view(main, R.id.page2), 0, R.id.clear_download);
        waitFor(() -> count(view(main, R.id.page2)) == 0);
    }

    @Test
    public void aDownloadsTabOpenedAgainLeavesTheOldListAlone() throws Exception {
        view(main, R.id.bt3).performClick();
        view(main, R.id.lin_downlaod).performClick();
        // The completed and running lists from the first openings are kept so they can be checked
        // after the tabs are opened again.
        RecyclerView completed = view(main, R.id.page2);
        view(main, R.id.relative1).performClick();
        view(main, R.id.relative2).performClick();
        RecyclerView running = view(main, R.id.page2);
        view(main, R.id.relative2).performClick();
        for (int status = 0; status < 2; status++) {
            OfflineEpisode e = new OfflineEpisode();
            e.setTitle("Episode " + status);
            e.setFileName("sapp" + status + ".mp3");
            e.setStatus(status);
            e.setDate(new Date());
            repository.insertEpisodeAsync(e);
        }
        waitFor(() -> count(view(main, R.id.page2)) == 1);
        view(main, R.id.relative1).performClick();
        waitFor(() -> count(view(main, R.id.page2)) == 1);
        // Rows go only to the lists shown now, so both kept lists stay empty.
        assertEquals(0, count(completed));
        assertEquals(0, count(running));
    }
}
