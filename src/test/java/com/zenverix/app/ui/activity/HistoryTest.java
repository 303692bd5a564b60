/*
 * Tests the listening-history screen, which is fed from the episode-position table. Rows are
 * inserted on a background executor before the activity opens, and the test waits until the
 * container LinearLayout shows them. It checks newest-first ordering, and that a clicked row
 * starts playback with that episode first in a queue carried in a bundle. It also checks that
 * clearing empties the list, and that a row saved without a date still replays.
 */
package com.zenverix.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenverix.app.R;
import com.zenverix.app.database.SonnetDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;

import app.data.EpisodePosition;
import com.zenverix.app.model.Episode;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Rule
    public final TestRule freshSingletons = Backend.freshSingletons();

    /**
     * Builds a saved position whose ids, URL and description all come from the title, so a row
     * seen in the UI can be traced back; for example "Newer" gives episode id "Newer-id" and
     * podcast id "p-Newer".
     */
    private static EpisodePosition played(String title, long when) {
        EpisodePosition position = new EpisodePosition();
        position.setTitle(title);
        position.setEpisodeId(title + "-id");
        position.setPodcastId("p-" + title);
        position.setStreamUrl("http://127.0.0.1/audio/" + title + ".wav");
        position.setDesc("About " + title);
        position.setPosition(42_000);
        // The date is given in epoch milliseconds, so larger values sort as more recent.
        position.setDate(new Date(when));
        return position;
    }

    @Test
    public void historyListsNewestFirstReplaysOneAndClears() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SonnetDatabase db = SonnetDatabase.getInstance(context);
        // Both inserts run off the main thread, and get() waits for them, so the rows exist before
        // the screen queries the table.
        Executors.newSingleThreadExecutor().submit(() -> {
            db.episodePositionDao().insert(played("Older", 1_000));
            db.episodePositionDao().insert(played("Newer", 9_000));
        }).get();
        // This episode only goes into the launch intent; the rows checked below come from the
        // table.
        Episode opened = new Episode("Opened", "", "e0", "2024", "10:00", "http://127.0.0.1/a.wav", "Show", "");
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class,
                HistoryActivity.createIntent(context, opened)).setup().get();
        LinearLayout rows = screen.findViewById(R.id.container);
        Backend.waitFor(() -> rows.getChildCount() == 2);
        // "Newer" is dated 9_000 and "Older" 1_000, so newest-first puts "Newer" at row 0.
        assertEquals("Newer", ((TextView) rows.getChildAt(0).findViewById(R.id.top_title)).getText().toString());

        rows.getChildAt(0).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        // The player receives its queue as a serialized ArrayList under "objects" inside the
        // "extra" bundle.
        ArrayList<Episode> queue = (ArrayList<Episode>) play.getBundleExtra("extra").getSerializable("objects");
        assertEquals("Newer", queue.get(0).getTitle());
        assertEquals("p-Newer", queue.get(0).getPodcastId()); // the player finds the saved row by it

        screen.findViewById(R.id.clearhistory).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The rows are removed as soon as the dialog is confirmed, without waiting on the looper.
        assertEquals(0, rows.getChildCount());
        // Gives the background clear time to finish, so it cannot remove the row inserted next.
        Thread.sleep(300);
        // once the table is empty, a newly played episode is the only row
        Executors.newSingleThreadExecutor().submit(() -> db.episodePositionDao().insert(played("Latest", 20_000))).get();
        // The screen picks up the table change without being reopened, and the single new row
        // shows that the old rows are gone.
        Backend.waitFor(() -> rows.getChildCount() > 0);
        assertEquals(1, rows.getChildCount());
    }

    @Test
    public void aRowSavedWithoutADateStillReplays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EpisodePosition undated = played("Undated", 0);
        // A null date must still let the row be listed and replayed.
        undated.setDate(null);
        Executors.newSingleThreadExecutor().submit(() -> SonnetDatabase.getInstance(context).episodePositionDao().insert(undated)).get();
        HistoryActivity screen = Robolectric.setupActivity(HistoryActivity.class);
        LinearLayout rows = screen.findViewById(R.id.container);
        Backend.waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("Undated", ((ArrayList<Episode>) play.getBundleExtra("extra").getSerializable("objects")).get(0).getTitle());
    }
}
