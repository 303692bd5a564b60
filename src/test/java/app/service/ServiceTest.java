/*
 * Checks that ResourceStrings looks up a string resource by its name. A name that exists in the
 * Play services library must give the same text as getString on its generated id, and an unknown
 * name must give null rather than throw.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceTest {
    @Test
    public void readsAStringResourceByName() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceStrings strings = new ResourceStrings(app);
        assertEquals(app.getString(com.google.android.gms.common.R.string.common_google_play_services_enable_button),
                strings.getString("common_google_play_services_enable_button"));
        assertNull(strings.getString("no_such_string"));
    }
}
