/*
 * Builds a MaterialCheckBox inside a Material Components light theme with useMaterialThemeColors
 * set to true, and attaches it to an activity. It then reads the button tint list, which must give
 * the theme's colorControlActivated for the enabled, checked state and a different colour when
 * unchecked.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Application;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaterialCheckBoxTest {
    @Test
    public void takesTheThemeColoursWhenAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The wrapper gives the widget a Material theme from which to resolve its colour
        // attributes.
        ContextThemeWrapper themed = new ContextThemeWrapper(activity, R.style.Theme_MaterialComponents_Light);
        MaterialCheckBox checkBox = new MaterialCheckBox(themed,
                Robolectric.buildAttributeSet().addAttribute(R.attr.useMaterialThemeColors, "true").build());
        activity.setContentView(checkBox);

        TypedValue accent = new TypedValue();
        // Passing true follows resource references, so accent.data holds the final colour value
        // and not a reference.
        themed.getTheme().resolveAttribute(R.attr.colorControlActivated, accent, true);
        int checked = CompoundButtonCompat.getButtonTintList(checkBox)
                .getColorForState(new int[] {android.R.attr.state_enabled, android.R.attr.state_checked}, 0);
        int unchecked = CompoundButtonCompat.getButtonTintList(checkBox)
                .getColorForState(new int[] {android.R.attr.state_enabled}, 0);
        assertEquals(accent.data, checked);
        assertNotEquals(checked, unchecked);
    }
}
