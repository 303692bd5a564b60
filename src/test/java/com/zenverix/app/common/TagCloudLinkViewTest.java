/*
 * Exercises TagCloudLinkView in a bare activity: adding tags, the select and delete callbacks with
 * their positions, the width left for the delete button, and a text size taken from the
 * tagTextSize attribute. Both tests build the view from an attribute set, attach it and idle the
 * main looper before adding tags.
 */
package com.zenverix.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.zenverix.app.R;

import java.util.ArrayList;
import java.util.List;

import language.TagItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagCloudLinkViewTest {
    @Test
    public void addsSelectsAndDeletesTags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // isDeletable is set so each tag carries a delete button.
        TagCloudLinkView cloud = new TagCloudLinkView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.isDeletable, "true").build());
        activity.setContentView(cloud);
        ShadowLooper.idleMainLooper();
        List<String> events = new ArrayList<>();
        cloud.setOnTagSelectListener((tag, position) -> events.add("select " + tag.getTitle() + " " + position));
        cloud.setOnTagDeleteListener((tag, position) -> events.add("delete " + tag.getTitle() + " " + position));
        for (String name : new String[] {"English", "Hindi", "Tamil"}) {
            // Each tag's id is the tag count before it is added, so 0, 1 and 2; layoutTags after
            // each add keeps the children in step for the checks.
            cloud.addTag(new TagItem(cloud.getTags().size(), name));
            cloud.layoutTags();
        }
        assertEquals(3, cloud.getChildCount());
        TextView second = cloud.getChildAt(1).findViewById(R.id.tag_txt);
        assertEquals("Hindi", second.getText().toString());
        // the delete button fits the 90 px the cloud reserves for it
        View delete = cloud.getChildAt(1).findViewById(R.id.imagedelete);
        // measure(0, 0) passes UNSPECIFIED specs in both directions, so the measured width is the
        // button's own wanted size.
        delete.measure(0, 0);
        assertTrue(delete.getMeasuredWidth() <= 90);

        // Hindi is selected and then deleted, both at position 1.
        second.performClick();
        cloud.getChildAt(1).findViewById(R.id.imagedelete).performClick();
        // English cannot be deleted.
        cloud.getChildAt(0).findViewById(R.id.imagedelete).performClick();

        // Only two events: the click on English's delete button produced none.
        assertEquals("[select Hindi 1, delete Hindi 1]", events.toString());
        assertEquals(2, cloud.getChildCount());
        // After the delete Tamil has moved up to index 1.
        assertEquals("Tamil", cloud.getTags().get(1).getTitle());
        // The tag now at position 1 still shows its delete button.
        assertEquals(View.VISIBLE, cloud.getChildAt(1).findViewById(R.id.imagedelete).getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theTagTextTakesTheLayoutsSizeOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TagCloudLinkView cloud = new TagCloudLinkView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.tagTextSize, "20sp").build());
        activity.setContentView(cloud);
        ShadowLooper.idleMainLooper();
        cloud.addTag(new TagItem(0, "English"));
        cloud.layoutTags();
        // 20sp at xhdpi, density 2, is 40 px; scaling it a second time would give 80.
        assertEquals(40f, ((TextView) cloud.getChildAt(0).findViewById(R.id.tag_txt)).getTextSize(), 0.01f);
    }
}
