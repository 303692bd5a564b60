package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.common.ConnectionResult;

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

    @Test
    public void sessionTokenGoesThroughAParcel() {
        Binder binder = new Binder();
        SessionToken token = new SessionToken(1, binder, new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED), true, false);
        Parcel parcel = Parcel.obtain();
        token.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SessionToken read = SessionToken.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, read.getSession().getErrorCode());
        assertTrue(read.getActive());
        assertFalse(read.getVerified());
        assertSame(binder, read.getInterface().asBinder());
    }
}
