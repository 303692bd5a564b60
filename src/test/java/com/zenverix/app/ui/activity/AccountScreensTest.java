/*
 * Exercises the account screens under Robolectric against the stub server. Each test signs in a
 * user with its own email through Backend.signIn, opens a screen with setupActivity and acts on
 * its views. It then pumps the main looper with Backend.waitFor until the server profile or the
 * device state reflects the change. One test checks that the chart-location screen stores the
 * chosen countries locally and on the server. The others check that deletion runs only for the
 * exact word and with a network, and that it ends with app data cleared.
 */
package com.zenverix.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;


import com.zenverix.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.support.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Rule
    public final TestRule freshSingletons = Backend.freshSingletons();

    /**
     * Login form template: the %s takes a per-test email, so each test gets its own user on the
     * server, and top40=US gives the chart country a known value to change away from.
     */
    private static final String USER = "name=Ada&email=%s&country=USA&city=Boston&top40=US&lang1=EN&lang2=&lang3=";

    @Test
    public void topChartLocationSavesChartAndDiscoverCountries() throws Exception {
        Backend.signIn(String.format(USER, "charts@example.org"));
        TopChatLocation screen = Robolectric.setupActivity(TopChatLocation.class);
        Spinner top40 = screen.findViewById(R.id.top40_spinner);
        Spinner discover = screen.findViewById(R.id.discover_spinner);
        // The spinners are touched only after the dialog shown on opening is dismissed.
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        int india = 0;
        // Linear scan for the entry whose text is "India"; if no entry matched, the scan would run
        // past the end and fail the test with an exception.
        while (!top40.getItemAtPosition(india).toString().equals("India")) {
            india++;
        }
        top40.setSelection(india);
        discover.setSelection(((android.widget.ArrayAdapter<String>) discover.getAdapter()).getPosition("Germany"));
        screen.findViewById(R.id.button).performClick();
        // The local country code is set by the time the click returns, while the server value
        // below is polled because that call answers on another thread.
        assertEquals("IN", AppPreferences.getInstance(screen).getCountryCode());
        Backend.waitFor(() -> {
            try {
                return "IN".equals(Backend.profile("top40"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Only the prefix of the stored discover country is pinned, not the whole value.
        assertTrue(Backend.profile("country").startsWith("DE"));
    }

    @Test
    public void typingDeleteDeletesTheAccountThenLocalData() throws Exception {
        Backend.signIn(String.format(USER, "gone@example.org"));
        DeleteAccountActivity screen = Robolectric.setupActivity(DeleteAccountActivity.class);
        ((EditText) screen.findViewById(R.id.txt_delete)).setText("DELETE");
        screen.findViewById(R.id.button).performClick();
        ActivityManager am = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
        // Polls until the device reports user data cleared; the 401 below then shows that the old
        // token is refused by the server as well.
        Backend.waitFor(() -> shadowOf(am).isApplicationUserDataCleared());
        assertEquals(401, Backend.post("userdetails", "").get("status").getAsInt());
    }

    @Test
    public void anotherWordOrNoNetworkDeletesNothing() throws Exception {
        Backend.signIn(String.format(USER, "stays@example.org"));
        DeleteAccountActivity screen = Robolectric.setupActivity(DeleteAccountActivity.class);
        ((EditText) screen.findViewById(R.id.txt_delete)).setText("delete");
        screen.findViewById(R.id.button).performClick();
        // The wrong case only shows the prompt toast, so the profile stays intact for the checks
        // further down.
        assertEquals(screen.getString(R.string.delete_account_prompt), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen show its no-connection dialog instead of deleting
        // anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) screen.findViewById(R.id.txt_delete)).setText("DELETE");
        screen.findViewById(R.id.button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // the no-connection message
        // Gives any stray request time to reach the server before the test checks that the profile
        // and app data survived.
        Thread.sleep(300);
        assertEquals("Ada", Backend.profile("name"));
        assertFalse(shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }
}
