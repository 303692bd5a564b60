package com.zenverix.app;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Inflates every layout of the activities under the app theme by day and by night, so a
 * view class, attribute, string, colour, drawable or font a layout names and the build lacks fails.
 * The Application is the plain one until PreferenceManager compiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityLayoutsTest {

    private static final int[] LAYOUTS = {
            R.layout.activity_splashscreen, R.layout.activity_firstscreen, R.layout.onboarding,
            R.layout.activity_signup, R.layout.activity_select_category, R.layout.category_items,
            R.layout.activity_edit_page, R.layout.activity_dark_edit_page, R.layout.edit_category_item,
            R.layout.activity_main, R.layout.activity_dark_main,
            R.layout.activity_now_playing, R.layout.activity_dark_playing, R.layout.bottom_sheet_dialog,
            R.layout.activity_history_page, R.layout.activity_history_page_dark,
            R.layout.history_item, R.layout.history_item_dark, R.layout.clearhistory_bottom_sheet,
            R.layout.advanced_light, R.layout.advanced_dark, R.layout.addfeed_light, R.layout.addfeed_dark,
            R.layout.activity_delete_user, R.layout.activity_delete_user_dark,
            R.layout.activity_edit_profile_page, R.layout.activity_dark_editprofile,
            R.layout.spinner_item, R.layout.tag,
            R.layout.top_chart_location, R.layout.activity_dark_toplocation,
            R.layout.spinner_selection, R.layout.spinner_items,
            R.layout.spinner_selection_dark, R.layout.spinner_items_dark,
    };

    @Test
    public void everyActivityLayoutInflatesInTheLightAndTheDarkTheme() {
        int day = inflateAll();
        RuntimeEnvironment.setQualifiers("+night");
        int night = inflateAll();
        // The DayNight app theme really switched, so both passes ran under a different theme.
        assertNotEquals(day, night);
    }

    /** Inflates each layout under the app theme and returns the theme's window background colour. */
    private int inflateAll() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int layout : LAYOUTS) {
            View view = inflater.inflate(layout, null);
            assertNotNull(context.getResources().getResourceEntryName(layout), view);
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }
}
