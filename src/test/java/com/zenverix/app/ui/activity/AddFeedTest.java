/*
 * Tests adding a feed by URL with optional credentials. The fill helper types the stub server's
 * feed URL, the user and the password, then presses validate. Each test then waits for either the
 * found view or the not-found view. A found feed can be subscribed, which stores it in the local
 * database with an authorization header and opens MainActivity.
 */
package com.zenverix.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import com.zenverix.app.database.SonnetDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Executors;

import app.data.SubscribedPodcast;

@RunWith(RobolectricTestRunner.class)
public class AddFeedTest {

    @Rule
    public final TestRule freshSingletons = Backend.freshSingletons();

    /**
     * Starts the server, opens the screen and presses validate; an empty feed leaves the name
     * field empty instead of prefixing the server URL, which exercises the empty-field path.
     */
    private AddFeedActivity fill(String feed, String user, String password) throws Exception {
        Backend.start();
        AddFeedActivity screen = Robolectric.setupActivity(AddFeedActivity.class);
        ((EditText) screen.findViewById(R.id.name_text)).setText(feed.isEmpty() ? "" : Backend.server.url() + feed);
        ((EditText) screen.findViewById(R.id.user_text)).setText(user);
        ((EditText) screen.findViewById(R.id.pass_text)).setText(password);
        screen.findViewById(R.id.validate).performClick();
        return screen;
    }

    @Test
    public void aPrivateFeedFoundWithItsPasswordIsAddedAsASubscriptionThenFavoritesOpen() throws Exception {
        AddFeedActivity screen = fill("feed/1000010", "member", "roundtable");
        // Validation answers asynchronously, so the looper is pumped until the found view shows,
        // and only then is the subscribe button checked.
        Backend.waitFor(() -> screen.findViewById(R.id.foundit).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button).getVisibility());

        screen.findViewById(R.id.button).performClick();
        Backend.waitFor(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The "fragment" extra tells MainActivity which page to open after subscribing.
        assertEquals("2", next.getStringExtra("fragment"));
        // The DAO is queried through a one-off background executor, and get() blocks until the
        // list has been read.
        List<SubscribedPodcast> subscriptions = Executors.newSingleThreadExecutor()
                .submit(() -> SonnetDatabase.getInstance(screen).subscribedPodcastDao().getAll()).get();
        assertEquals(1, subscriptions.size());
        assertEquals("Members Roundtable", subscriptions.get(0).getTitle());
        // The credentials are kept as an HTTP Basic authorization header rather than as the plain
        // password.
        assertTrue(subscriptions.get(0).getAuthHeader().startsWith("Basic "));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsNotFound() throws Exception {
        AddFeedActivity screen = fill("feed/1000010", "member", "guess");
        Backend.waitFor(() -> screen.findViewById(R.id.notfound).getVisibility() == View.VISIBLE);
        // A feed that is not found leaves the subscribe button hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.button).getVisibility());

        AddFeedActivity empty = fill("", "member", "roundtable");
        // No waitFor here: with an empty URL the not-found view is already visible right after
        // validate returns.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.notfound).getVisibility());
    }
}
