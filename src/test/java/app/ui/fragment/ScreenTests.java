package app.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.support.AppConstants;
import app.support.AppPreferences;
import app.support.MediaTestSupport;
import stubserver.StubServer;

/** What the screen tests share: a signed-in user on the server stand-in, and waiting on the screen. */
class ScreenTests {

    static void signOut(StubServer server) {
        server.stop();
    }

    /** Starts the stand-in, signs a user of the given categories in and hands the app the token. */
    static StubServer signIn(String categories) throws IOException {
        // (the app's static state outlives a test, so what an earlier one left is dropped below)
        try {
            MediaTestSupport.resetSingletons();
        } catch (Exception e) {
            throw new IOException(e);
        }
        StubServer server = StubServer.start(0).useForApp();
        String token = JsonParser.parseString(post(server, "login", "email=screens@example.org&name=Screens&country=US&top40=US", null))
                .getAsJsonObject().get("access_token").getAsString();
        post(server, "addCategory", "category_id=" + categories, token);
        PreferenceManager.setAccessToken(token);
        PreferenceManager.setCheck(1);
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        for (String key : new String[]{"top40local", "top40global", "banner_data", "features", "userCategories", "randompodcasts"}) {
            preferences.removeHomeData(key);
        }
        preferences.setHomeDataTimestamp(-1);
        preferences.setCountryCode("US");
        AppConstants.lastQuery = "";
        AppConstants.enclosureUrl = "";
        return server;
    }

    /** A backend call as the app makes it; returns the answer. */
    static String post(StubServer server, String name, String form, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "applink/public/api/auth/" + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("appKey", System.getProperty("zenverix.appKey", ""));
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(form.getBytes());
        return new String(c.getInputStream().readAllBytes());
    }

    /**
     * Opened from MainActivity, the podcast page fetches the channel art for its header colour,
     * and AppUtils.themeColor's default colour "" then throws. Screens that open the
     * page from MainActivity hold background tasks (the art fetch is one) back.
     */
    static void holdBackgroundTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    static Fragment shown(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Runs the main thread (its clock too) until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The view with the id on the screen, after the pending fragment changes have run. */
    static <T extends View> T view(MainActivity main, int id) {
        shown(main);
        return main.findViewById(id);
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Lays the list out and taps the row at the position (or the view with the id in it; none for -1). */
    static void tap(RecyclerView list, int position, int id) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        list.scrollToPosition(position);
        root.layout(0, 0, 1080, 1920);
        if (id < 0) return;
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
    }
}
