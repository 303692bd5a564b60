/*
 * Inflates each light and dark layout in the table under the DayNight app theme, by day and then
 * by night, and checks that every id listed for it finds a view of the required type. Each row of
 * LAYOUTS drives one pass: its first two cells name the layouts and the remaining cells are read
 * as id/type pairs. Two layouts get extra checks on where their views sit in the hierarchy. The
 * second pass overrides the night qualifier set by the first, so the loop order decides which
 * theme each inflation sees.
 */
package com.zenverix.app;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.joooonho.SelectableRoundedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The fragment, list item, sheet and dialog layouts hold the views their code looks up, of the types it casts to. */
@RunWith(RobolectricTestRunner.class)
// The plain Application until the manifest's PreferenceManager compiles.
@Config(application = Application.class)
public class FragmentLayoutsTest {

    /**
     * Short aliases keep the table rows readable; they appear only as the expected-type cell of a
     * pair.
     */
    private static final Class<?> RV = RecyclerView.class, LL = LinearLayout.class, TV = TextView.class, IV = ImageView.class;

    // light layout, dark layout (0: none), then pairs of id and the type the code needs.
    private static final Object[][] LAYOUTS = {
            {R.layout.activity_home_screen, R.layout.activity_dark_home_screen, R.id.banner_viewpager, ViewPager.class,
                    R.id.top_rc, RV, R.id.subcategories, RV, R.id.textView6, TV, R.id.imageView5, LL},
            {R.layout.banner_item, 0, R.id.banner_image, IV},
            {R.layout.subcategories_item, 0, R.id.textView8, TV, R.id.item_subcategory, RV, R.id.explore_it, IV},
            {R.layout.subscript_item, 0, R.id.imageView2, IV, R.id.textView9, TV, R.id.textView10, TV},
            {R.layout.activity_search_screen, R.layout.activity_dark_search, R.id.s_recyclerview, RV,
                    R.id.recyclerView_features, RV, R.id.searchview, SearchView.class, R.id.emptylayout, LL, R.id.textView13, TV},
            {R.layout.search_item, 0, R.id.top_image, SelectableRoundedImageView.class, R.id.top_title, TV, R.id.top_body, TV},
            {R.layout.search_promo, R.layout.search_promo_dark, R.id.top_image, IV, R.id.name, TV, R.id.author, TV,
                    R.id.descrip, TV, R.id.lang, TV, R.id.country, TV},
            {R.layout.activity_subscription, R.layout.activity_dark_subscriptionpage, R.id.chronology1, LL, R.id.chronology2, LL,
                    R.id.chronology3, LL, R.id.chronology4, LL, R.id.chronology1_recycler, RV, R.id.chronology2_recycler, RV,
                    R.id.chronology3_recycler, RV, R.id.chronology4_recycler, RV, R.id.lin_downlaod, LL, R.id.textView17, TV},
            {R.layout.fragment_podcast_channel, R.layout.fragment_podcast_channel_dark, R.id.podcast, RV},
            {R.layout.podcast_channel_header, R.layout.podcast_channel_header_dark, R.id.relative1, LL, R.id.relative2, LL,
                    R.id.local, View.class, R.id.global, View.class, R.id.view1, View.class, R.id.view2, View.class,
                    R.id.textView40, AppCompatTextView.class, R.id.textView41, AppCompatTextView.class,
                    R.id.tv_subscribe, AppCompatTextView.class, R.id.imageView16, SelectableRoundedImageView.class,
                    R.id.dbackground, View.class, R.id.layout_sub, LL, R.id.imageView15, LL, R.id.orderIcon, AppCompatImageView.class,
                    R.id.imageView17, LL, R.id.searchview, SearchView.class, R.id.coordinator, CoordinatorLayout.class, R.id.search_tap, LL},
            {R.layout.layout_episode_item, 0, R.id.textView42, TV, R.id.textView45, TV, R.id.textView46, TV, R.id.imageView18, IV,
                    R.id.details, RelativeLayout.class, R.id.explicitimg, IV, R.id.epi_item_background, ConstraintLayout.class},
            {R.layout.fragment_about, R.layout.about_dark_layout, R.id.stangetextview, TV, R.id.text_title1, TV},
            {R.layout.activity_download_page, R.layout.activity_dark_downloadpage, R.id.relative1, LL, R.id.relative2, LL,
                    R.id.view1, View.class, R.id.view2, View.class, R.id.local, TV, R.id.global, TV, R.id.imageView6, LL, R.id.container, ViewGroup.class},
            {R.layout.activity_top40_page, R.layout.activity_dark_top40_page, R.id.relative1, LL, R.id.relative2, LL,
                    R.id.view1, View.class, R.id.view2, View.class, R.id.local, TV, R.id.global, TV, R.id.imageView6, LL, R.id.container, ViewGroup.class},
            {R.layout.fragment_global, 0, R.id.global_fragment, ConstraintLayout.class, R.id.page2, RV},
            {R.layout.fragment_local, 0, R.id.local_background, ConstraintLayout.class, R.id.page1, RV},
            {R.layout.download_item, R.layout.download_item_dark, R.id.top_image, IV, R.id.top_title, TV, R.id.top_body, TV,
                    R.id.txt_ime, TV, R.id.delete, IV, R.id.clear_download, IV},
            {R.layout.top40_gl_item, 0, R.id.number, TV, R.id.top_image, IV, R.id.top_title, TV, R.id.top_body, TV},
            {R.layout.activity_profile_screen, R.layout.activity_dark_profilepage, R.id.modify, LL, R.id.choose, LL, R.id.theme, LL,
                    R.id.click_profile, RelativeLayout.class, R.id.relative_topchart, RelativeLayout.class,
                    R.id.change_theme, RelativeLayout.class, R.id.delete_account, RelativeLayout.class, R.id.appversioncode, TV,
                    R.id.fact, TV, R.id.twitter, View.class, R.id.ll_about_us, View.class, R.id.ll_contact_us, View.class,
                    R.id.ll_privacy, View.class, R.id.ll_report_a_bug, View.class, R.id.advanced, View.class},
            {R.layout.explore_light, R.layout.explore_dark, R.id.imageView9, View.class, R.id.category_spinner, Spinner.class,
                    R.id.subcategories, RV, R.id.item_subcategory, RV},
            {R.layout.explore_sub_item, R.layout.explore_sub_item_dark, R.id.subcat_textview, TV},
            {R.layout.autoplay_bottom_sheet, 0, R.id.bottom_background, View.class, R.id.title, TV, R.id.desc, TV, R.id.confirm, TV},
            {R.layout.unsubscribe_bottom_sheet, 0, R.id.bottom_background, View.class, R.id.title, TV, R.id.desc, TV, R.id.confirm, TV},
            {R.layout.delete_bottom_sheet_dialog, 0, R.id.bottom_background, View.class, R.id.tv_delete_warning, TV,
                    R.id.delete_title, TV, R.id.delete, IV},
            {R.layout.dialog_loading, 0, R.id.progressMessage, TV},
    };

    /**
     * One test walks the whole table twice, so the first failing id stops it and names its layout
     * and id.
     */
    @Test
    public void everyLayoutInflatesInBothThemesWithTheViewsItsCodeLooksUp() {
        // Order matters: notnight runs first and night second, and the "+" prefix changes only
        // that qualifier and leaves the rest of the configuration as it was.
        for (String qualifiers : new String[]{"notnight", "night"}) {
            // The DayNight app theme by day, then by night.
            RuntimeEnvironment.setQualifiers("+" + qualifiers);
            // Built after setQualifiers, so the themed context resolves against the resources of
            // the current pass.
            Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
            for (Object[] row : LAYOUTS) {
                // l is 0 for the light layout and 1 for the dark one; both are checked against the
                // same id/type pairs, so a dark variant must keep every id its light twin has.
                for (int l = 0; l < 2; l++) {
                    // Cells are Object, so the layout id comes back through an unboxing cast; a
                    // cell that is not an Integer would throw ClassCastException.
                    int layout = (int) row[l];
                    // 0 marks a row without a dark variant, such as banner_item, which is then
                    // checked once per theme.
                    if (layout == 0) continue;
                    // Inflating against a FrameLayout parent with attachToRoot false lets the
                    // root's layout_ attributes resolve without adding it to that parent; the
                    // returned view is the layout's own root.
                    View root = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
                    // The entry name labels failures, e.g. "activity_home_screen: top_rc".
                    String name = context.getResources().getResourceEntryName(layout);
                    // Pairs start at index 2 and step by 2, so row[i] is an id and row[i + 1] its
                    // type; an odd-length row would overrun at row[i + 1].
                    for (int i = 2; i < row.length; i += 2) {
                        // findViewById searches the root and all of its descendants and returns
                        // null when the id is absent.
                        View view = root.findViewById((int) row[i]);
                        // isInstance is false for null, so this one assertion catches both a
                        // missing view and a view of the wrong class; subclasses pass, so an
                        // AppCompatTextView satisfies TV.
                        assertTrue(name + ": " + context.getResources().getResourceEntryName((int) row[i]),
                                ((Class<?>) row[i + 1]).isInstance(view));
                    }
                    // Both header variants must nest each tab's views the same way, so the check
                    // runs for light and dark.
                    if (layout == R.layout.podcast_channel_header || layout == R.layout.podcast_channel_header_dark) {
                        // The adapter finds each tab's label and indicator inside that tab.
                        View episodes = root.findViewById(R.id.relative1), about = root.findViewById(R.id.relative2);
                        // Searching from each tab container rather than the root proves the
                        // nesting: view1 and local must lie under relative1, and global and view2
                        // under relative2. A missing container throws NullPointerException here
                        // instead of failing the assertion.
                        assertTrue(name, episodes.findViewById(R.id.view1) != null && episodes.findViewById(R.id.local) != null
                                && about.findViewById(R.id.global) != null && about.findViewById(R.id.view2) != null);
                    }
                    // Only the light subscript_item is checked, since its dark cell is 0;
                    // getParent gives the view directly above the cover, so a LinearLayout further
                    // up does not count.
                    if (layout == R.layout.subscript_item) {
                        // The adapters give the cover LinearLayout.LayoutParams.
                        assertTrue(name, root.findViewById(R.id.imageView2).getParent() instanceof LinearLayout);
                    }
                }
            }
        }
    }
}
