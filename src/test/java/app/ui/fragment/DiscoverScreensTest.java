/*
 * Tests MainActivity's Discover, Explore, Region, Search and Profile screens against a local
 * StubServer. The user signs in with categories "1,5", later shown as Arts and News, and has
 * subscribed to podcast 1000009. The ScreenTests helpers find views, count adapter items, tap rows
 * and poll until a condition holds while the app's requests are answered. holdBackgroundTasks is
 * called before each tap that opens a podcast page. Some tests change shared state part-way
 * through, such as removing cached home data from AppPreferences, posting a sticky
 * CategoriesChangedEvent or stopping the server, to force reloads or failures.
 */
package app.ui.fragment;

import static app.ui.fragment.ScreenTests.count;
import static app.ui.fragment.ScreenTests.shown;
import static app.ui.fragment.ScreenTests.tap;
import static app.ui.fragment.ScreenTests.view;
import static app.ui.fragment.ScreenTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import com.zenverix.app.fragment.ExploreFragment;
import com.zenverix.app.ui.activity.EditProfileActivity;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import okhttp3.OkHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.AuthApiClientHolder;
import app.adapters.PodcastChannelAdapter;
import app.support.AppPreferences;
import app.support.AppConstants;
import category.CategoryItem;
import events.CategoriesChangedEvent;
import stubserver.StubServer;

/** Discover, Explore, Region charts, Search and Profile, shown as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverScreensTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void open() throws Exception {
        server = ScreenTests.signIn("1,5");
        // Quiet Galleries, not offered in the US, then tops the global chart but not the user's own
        ScreenTests.post(server, "addSubscription", "itunes_id=1000009", PreferenceManager.getAccessToken());
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stop() {
        ScreenTests.signOut(server);
    }

    private String pageTitle() {
        RecyclerView page = view(main, R.id.podcast);
        // The title is read from the PodcastChannelAdapter's info, not from a view.
        return ((PodcastChannelAdapter) page.getAdapter()).getInfo().getTitle();
    }

    /** The category rows' titles, in the order shown. */
    private static List<String> rowTitles(RecyclerView categories) {
        // findViewHolderForAdapterPosition returns null for rows that are not bound, so the list
        // is tapped with -1 before its rows are read.
        tap(categories, 0, -1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count(categories); i++) {
            // textView8 holds each category row's title.
            titles.add(((TextView) categories.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView8)).getText().toString());
        }
        return titles;
    }

    @Test
    public void discoverShowsBannersTheTopThreeAndTheUsersCategoriesAndOpensAPodcast() throws Exception {
        assertTrue(shown(main) instanceof HomeFragment);
        RecyclerView top = view(main, R.id.top_rc);
        RecyclerView categories = view(main, R.id.subcategories);
        ViewPager banners = view(main, R.id.banner_viewpager);
        // four banner podcasts are offered in India; Arts and News are the user's categories
        waitFor(() -> count(top) == 3 && count(categories) == 2 && banners.getAdapter().getCount() == 4
                && AppPreferences.getInstance(main).getHomeData("top40global") != null);
        // the grid is the user's US chart, whichever chart is answered last
        tap(top, 0, -1);
        // textView9 holds the podcast's name on each grid card.
        assertEquals("Brushstrokes Weekly", ((TextView) top.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView9)).getText().toString());

        // A TreeSet sorts the titles, so the order of the rows is not asserted.
        assertEquals("[Arts, News]", new TreeSet<>(rowTitles(categories)).toString());
        // edited to News and Sports, the categories replace the rows shown
        ScreenTests.post(server, "addCategory", "category_id=5,7", PreferenceManager.getAccessToken());
        // The cached userCategories copy is dropped so the reload triggered by the sticky event
        // has to ask the server again.
        AppPreferences.getInstance(main).removeHomeData("userCategories");
        EventBus.getDefault().postSticky(new CategoriesChangedEvent());
        // Waiting for "Sports" tells the new rows from the old ones, since both lists have two
        // entries.
        waitFor(() -> count(categories) == 2 && rowTitles(categories).contains("Sports"));
        assertEquals("[News, Sports]", new TreeSet<>(rowTitles(categories)).toString());

        ScreenTests.holdBackgroundTasks();
        tap(top, 0, 0);
        // More than one item on the podcast list is taken as the feed having loaded.
        waitFor(() -> shown(main) instanceof PodcastFragment && count(view(main, R.id.podcast)) > 1);
        // a banner opens its podcast's feed too
        main.onBackPressed();
        // After going back, this waits for the ViewPager to recreate its banner pages before
        // clicking the first one.
        waitFor(() -> shown(main) instanceof HomeFragment && ((ViewPager) view(main, R.id.banner_viewpager)).getChildCount() > 0);
        ((ViewPager) view(main, R.id.banner_viewpager)).getChildAt(0).performClick();
        waitFor(() -> shown(main) instanceof PodcastFragment && count(view(main, R.id.podcast)) > 1);
    }

    @Test
    public void exploreListsTheCategorysPodcastsAndOpensOne() throws Exception {
        RecyclerView categories = view(main, R.id.subcategories);
        waitFor(() -> count(categories) == 2);
        // The News row is found by its title because the order of the rows is not fixed.
        tap(categories, rowTitles(categories).indexOf("News"), R.id.explore_it);
        waitFor(() -> shown(main) instanceof ExploreFragment);
        RecyclerView grid = view(main, R.id.item_subcategory);
        RecyclerView chips = view(main, R.id.subcategories);
        Spinner spinner = view(main, R.id.category_spinner);
        // News: its two genres as chips, its two podcasts (Ledger Lines, Morning Brief Desk)
        waitFor(() -> count(grid) == 2 && count(chips) == 2);
        // The spinner preselects category 5, the one that was opened.
        assertEquals("5", ((CategoryItem) spinner.getSelectedItem()).getId());
        tap(grid, 0, -1);
        // the podcast's name on the first line, its author on the second
        assertEquals("Ledger Lines", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView9)).getText().toString());

        ScreenTests.holdBackgroundTasks();
        tap(grid, 0, 0);
        waitFor(() -> shown(main) instanceof PodcastFragment && count(view(main, R.id.podcast)) > 1);
        assertEquals("Ledger Lines", pageTitle());
    }

    @Test
    public void regionShowsTheLocalAndTheGlobalTop40() throws Exception {
        view(main, R.id.textView6).performClick();
        waitFor(() -> shown(main) instanceof RegionFragment);
        // the catalogue's nine public podcasts, eight of them offered in the US
        waitFor(() -> count(view(main, R.id.page1)) == 8);
        // relative2 switches to the global chart on page2, which also lists the podcast not
        // offered in the US, hence nine items.
        view(main, R.id.relative2).performClick();
        waitFor(() -> count(view(main, R.id.page2)) == 9);
        ScreenTests.holdBackgroundTasks();
        tap(view(main, R.id.page2), 0, 0);
        waitFor(() -> shown(main) instanceof PodcastFragment && count(view(main, R.id.podcast)) > 1);
    }

    @Test
    public void chartsAndSearchLeftBeforeTheirAnswersArriveKeepTheAppRunning() throws Exception {
        AppPreferences preferences = AppPreferences.getInstance(main);
        // Removing the cached local chart forces a request, so the screen is left while that
        // request is still pending.
        preferences.removeHomeData("top40local");
        view(main, R.id.textView6).performClick();
        assertTrue(shown(main) instanceof RegionFragment && main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LocalFragment);
        main.onBackPressed();
        // The loading dialog must be closed even though the chart's answer arrives after the
        // screen was left.
        waitFor(() -> shown(main) instanceof RegionFragment && !ShadowDialog.getLatestDialog().isShowing());

        // Dropping the cached features likewise leaves the search screen's request in flight when
        // Profile is opened.
        preferences.removeHomeData("features");
        view(main, R.id.bt2).performClick();
        assertTrue(shown(main) instanceof SearchFragment);
        view(main, R.id.bt4).performClick();
        assertTrue(shown(main) instanceof ProfileFragment);
        OkHttpClient client = (OkHttpClient) AuthApiClientHolder.getAuthClient().callFactory();
        // This waits until the authenticated OkHttp client has no running calls. Idling the main
        // looper then delivers the late answers to the screens that were left, and the app must
        // keep running.
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(main.getMainLooper()).idle();
    }

    @Test
    public void searchSendsTwoCharactersOrMoreShowsFeaturesWhenEmptyAndOpensAResult() throws Exception {
        view(main, R.id.bt2).performClick();
        SearchView search = view(main, R.id.searchview);
        RecyclerView results = view(main, R.id.s_recyclerview);
        // four featured podcasts
        waitFor(() -> count(view(main, R.id.recyclerView_features)) == 4);

        search.setQuery("b", false);
        // The sleep followed by an idle gives a delayed send time to run. The missing adapter and
        // empty lastQuery then show that one character sent nothing.
        Thread.sleep(300);
        shadowOf(main.getMainLooper()).idle();
        assertNull(results.getAdapter());
        assertEquals("", AppConstants.lastQuery);

        search.setQuery("pun", false);
        // "pun" is expected to match exactly one podcast, The Pun Drawer.
        waitFor(() -> count(results) == 1);
        ScreenTests.holdBackgroundTasks();
        tap(results, 0, 0);
        waitFor(() -> shown(main) instanceof PodcastFragment && count(view(main, R.id.podcast)) > 1);
        assertEquals("The Pun Drawer", pageTitle());
    }

    @Test
    public void aFeaturedCardOpensItsPodcast() throws Exception {
        view(main, R.id.bt2).performClick();
        waitFor(() -> count(view(main, R.id.recyclerView_features)) == 4);
        ScreenTests.holdBackgroundTasks();
        tap(view(main, R.id.recyclerView_features), 0, 0);
        waitFor(() -> shown(main) instanceof PodcastFragment && count(view(main, R.id.podcast)) > 1);
    }

    @Test
    public void aFailedSearchLeavesTheScreenAsItWas() throws Exception {
        view(main, R.id.bt2).performClick();
        waitFor(() -> count(view(main, R.id.recyclerView_features)) == 4);
        // With the server stopped, the search request below fails.
        server.stop();
        ((SearchView) view(main, R.id.searchview)).setQuery("brush", false);
        Thread.sleep(500);
        shadowOf(main.getMainLooper()).idle();
        assertNull(((RecyclerView) view(main, R.id.s_recyclerview)).getAdapter());
        // emptylayout stays GONE, so a failed request is not shown as an empty result.
        assertEquals(View.GONE, view(main, R.id.emptylayout).getVisibility());
        assertTrue(shown(main) instanceof SearchFragment);
    }

    @Test
    public void profileTogglesTheThemeAndOpensItsPages() {
        view(main, R.id.bt4).performClick();
        assertTrue(shown(main) instanceof ProfileFragment);
        assertFalse(((TextView) view(main, R.id.fact)).getText().toString().isEmpty());

        view(main, R.id.modify).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is checked
        // in turn.
        assertEquals(EditProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        view(main, R.id.twitter).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        view(main, R.id.change_theme).performClick();
        // Idling runs the restart that the theme toggle posted.
        shadowOf(main.getMainLooper()).idle();
        // the activity restarts on the profile, now in the dark layouts
        assertEquals("theme", shadowOf(main).getNextStartedActivity().getStringExtra("fragment"));
        // The current activity finishes, so only the restarted one remains.
        assertTrue(main.isFinishing());
        assertEquals(1, PreferenceManager.getThemeMode());
    }
}
