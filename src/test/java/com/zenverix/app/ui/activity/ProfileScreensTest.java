/*
 * Tests the profile screens after Backend.signIn: category editing, profile editing and the
 * advanced settings toggles. Each test acts through view clicks, then uses Backend.waitFor until
 * the activity finishes or the server profile changes. Results are read back with Backend.post and
 * Backend.profile. The category test also checks that the cached home categories are dropped and
 * that a sticky CategoriesChangedEvent was posted.
 */
package com.zenverix.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.zenverix.app.R;
import com.zenverix.app.common.TagCloudLinkView;
import com.zenverix.app.utils.PreferenceManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.support.AppPreferences;
import events.CategoriesChangedEvent;
import app.model.Category;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @Rule
    public final TestRule freshSingletons = Backend.freshSingletons();

    /**
     * The same login template as the account tests; lang2 and lang3 are sent empty, which the
     * profile test counts on.
     */
    private static final String USER = "name=Ada&email=%s&country=USA&city=Boston&top40=US&lang1=EN&lang2=&lang3=";

    @Test
    public void editCategoriesSavesClearsHomeCacheAndTellsHome() throws Exception {
        Backend.signIn(String.format(USER, "cats@example.org"));
        // Category 3 is saved on the server before the screen opens, so it arrives already chosen.
        Backend.post("addCategory", "category_id=3");
        EditCategoryActivity screen = Robolectric.setupActivity(EditCategoryActivity.class);
        // Seeds the cached home categories so the save can be seen removing them.
        AppPreferences.getInstance(screen).setHomeData("userCategories", "[]");
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> list.getAdapter() != null);
        // drawn, then redrawn: taking the saved one (row 2) back leaves none chosen; then it is chosen again
        for (int redraw = 0; redraw < 2; redraw++) {
            // Rebinding, then measuring and laying out at a fixed 1080x1920 size, makes the list
            // create view holders, so findViewHolderForAdapterPosition does not return null.
            list.getAdapter().notifyDataSetChanged();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        // The first click takes back category 3, leaving none chosen, and the save button falls
        // back to its default background.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(R.drawable.button_background_default, shadowOf(screen.findViewById(R.id.button).getBackground()).getCreatedFromResId());
        // The second click chooses it again, so the loop below finds only id 3 selected.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        List<Category> items = ((app.adapters.EditCategoryAdapter) list.getAdapter()).getItems();
        for (Category c : items) {
            assertEquals(c.getId().equals("3"), c.isSelected());   // the saved one comes pre-marked
            if (c.getId().equals("7")) {
                // Category 7 is chosen on the model directly, without a click, and is still
                // included in the save.
                c.setSelected(true);
            }
        }
        screen.findViewById(R.id.button).performClick();
        Backend.waitFor(screen::isFinishing);
        // The server holds both ids in this order: 3 from before and 7 added by the save.
        assertEquals("[{\"category_id\":\"3\"},{\"category_id\":\"7\"}]",
                Backend.post("usercategory", "").getAsJsonArray("data").toString());
        assertNull(AppPreferences.getInstance(screen).getHomeData("userCategories"));
        // removeStickyEvent returns the event only if one was posted, and it clears the event so
        // it cannot carry over into a later test.
        assertNotNull(EventBus.getDefault().removeStickyEvent(CategoriesChangedEvent.class));
    }

    @Test
    public void editProfileLoadsTheProfileAndSavesChanges() throws Exception {
        Backend.signIn(String.format(USER, "profile@example.org"));
        EditProfileActivity screen = Robolectric.setupActivity(EditProfileActivity.class);
        EditText name = screen.findViewById(R.id.txt_name);
        EditText city = screen.findViewById(R.id.txt_city);
        // The form is filled only when the profile call answers, so the test waits until the
        // server's city appears.
        Backend.waitFor(() -> "Boston".equals(city.getText().toString()));
        assertEquals("Ada", name.getText().toString());
        // lang2 and lang3 are empty on the server, so only one language tag is shown
        assertEquals(1, ((TagCloudLinkView) screen.findViewById(R.id.tagLan)).getTags().size());
        // the first language offered (Hindi, English being taken) can be picked as well
        Spinner languages = screen.findViewById(R.id.spinnerLanguage);
        // A touch-down is sent to the spinner before the selection is made, and the tag count
        // below then rises from one to two.
        languages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        languages.setSelection(((ArrayAdapter<String>) languages.getAdapter()).getPosition("Hindi"));
        // Runs the selection callback posted to the main looper before the tags are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((TagCloudLinkView) screen.findViewById(R.id.tagLan)).getTags().size());
        city.setText("Chicago");
        screen.findViewById(R.id.button).performClick();
        Backend.waitFor(() -> {
            try {
                return "Chicago".equals(Backend.profile("city"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Fields left alone keep their server values, and the added language is saved as lang2,
        // the first empty slot.
        assertEquals("USA", Backend.profile("country"));
        assertEquals("EN", Backend.profile("lang1"));
        assertEquals("HI", Backend.profile("lang2"));

        // a save the server turns down is reported
        System.setProperty("stubserver.refuse", "userupdate=503");
        try {
            screen.findViewById(R.id.button).performClick();
            Backend.waitFor(() -> "Profile not saved. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("stubserver.refuse");
        }
    }

    @Test
    public void autoplayIsTurnedOnOnlyAfterConfirmationAndAddFeedOpens() {
        // Starts with autoplay off so that the first click is a request to turn it on.
        PreferenceManager.setAutoplay(false);
        AdvancedProfileSettingsActivity screen = Robolectric.setupActivity(AdvancedProfileSettingsActivity.class);
        screen.findViewById(R.id.feed_autoplay).performClick();
        // Turning autoplay on only opens a confirmation dialog; the flag changes when confirm is
        // clicked.
        assertFalse(PreferenceManager.isAutoplay());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(PreferenceManager.isAutoplay());
        screen.findViewById(R.id.feed_autoplay).performClick();
        // Turning autoplay off takes effect at once, with no dialog.
        assertFalse(PreferenceManager.isAutoplay());
        screen.findViewById(R.id.click_profile).performClick();
        assertEquals(AddFeedActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
