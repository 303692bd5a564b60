/*
 * Walks the sign-up flow: splash, onboarding pages, SignupActivity, the category picker and
 * MainActivity. signIn sets the account that SignInActivity returns, gives the package a signature
 * and clicks a sign-in button. It then runs SignInActivity and passes its result back into
 * SignupActivity. signUp adds the wait until sign-up finishes and hands off to CategoryActivity.
 * Tests check the backend login and the import of subscriptions into the local database. They also
 * cover refusals that keep sign-up open, and the picker's rule of at least one category.
 */
package com.zenverix.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import com.zenverix.app.database.SonnetDatabase;
import com.zenverix.app.utils.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executors;

import signinstub.SignInActivity;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SignupChainTest {

    @Rule
    public final TestRule freshSingletons = Backend.freshSingletons();

    /**
     * Pops the next started activity and returns its class name, or null if none was started; each
     * call consumes one intent, so repeated calls see later starts.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashLeadsThroughThreeOnboardingPagesToSignup() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // Advances the main looper two seconds, so any delayed start the splash posted runs before
        // it is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(OnBoardingScreen.class.getName(), started(splash));

        OnBoardingScreen onboarding = Robolectric.setupActivity(OnBoardingScreen.class);
        View next = onboarding.findViewById(R.id.btn_image);
        // The first two clicks only turn pages and start nothing; the third leaves onboarding.
        next.performClick();
        next.performClick();
        assertNull(started(onboarding));
        next.performClick();
        assertEquals(SignupActivity.class.getName(), started(onboarding));
    }

    /** Signs up through the button, the stand-in sign-in screen answering with the account in the settings. */
    private static SignupActivity signUp(int button, int requestCode, String name, String email, String id) {
        SignupActivity signup = signIn(button, requestCode, name, email, id);
        // SignupActivity finishes only after the backend answers, and a check value of 1 matches
        // what Backend.signIn stores for a signed-in user.
        Backend.waitFor(signup::isFinishing);
        assertEquals(CategoryActivity.class.getName(), started(signup));
        assertEquals(1, PreferenceManager.getCheck());
        return signup;
    }

    private static SignupActivity signIn(int button, int requestCode, String name, String email, String id) {
        System.setProperty("zenverix.signin.name", name);
        System.setProperty("zenverix.signin.email", email);
        System.setProperty("zenverix.signin.id", id);
        // Resetting check to 0 makes a later value of 1 prove that this sign-up set it.
        PreferenceManager.setCheck(0);
        // an installed app is always signed; sign-up prints its key hash
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.zenverix.app").signatures = new Signature[]{new Signature("0a0b")};

        // The screen is built after the signature is set, since sign-up reads its package info.
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        signup.findViewById(button).performClick();
        // The button must start sign-in for a result with the request code the test passes in.
        ShadowActivity.IntentForResult signIn = shadowOf(signup).getNextStartedActivityForResult();
        assertEquals(requestCode, signIn.requestCode);
        // The sign-in screen is only created; its result code and intent are read from its shadow
        // and delivered to SignupActivity's result callback.
        Activity screen = Robolectric.buildActivity(SignInActivity.class, signIn.intent).create().get();
        shadowOf(signup).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return signup;
    }

    @Test
    public void googleSignupLogsInImportsSubscriptionsAndOpensTheCategoryPicker() throws Exception {
        // The user and one subscription exist on the server beforehand, so this sign-up logs into
        // an existing account and must import that subscription.
        Backend.signIn("email=lin@example.org&name=Lin&google_id=g-77");
        Backend.post("addSubscription", "itunes_id=1000003");
        SignupActivity signup = signUp(R.id.g_button, 9001, "Lin", "lin@example.org", "g-77");
        SonnetDatabase db = SonnetDatabase.getInstance(signup);
        // The import lands after the hand-off, so the local table is polled until a podcast with
        // the subscribed id appears.
        Backend.waitFor(() -> {
            try {
                return Executors.newSingleThreadExecutor().submit(() -> db.subscribedPodcastDao().getAll()).get()
                        .stream().anyMatch(p -> "1000003".equals(p.getItunesId()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void facebookSignupRegistersTheUserOnTheBackend() throws Exception {
        Backend.start();
        // No earlier signIn here: the user does not exist yet, so the sign-up call itself must
        // create it on the server.
        signUp(R.id.f_button, 64206, "Fay", "fay@example.org", "fb-5");
        assertEquals("Fay", Backend.profile("name"));   // as the token from the login answers
    }

    @Test
    public void aRefusedLoginOrSubscriptionListLeavesSignupOpenForAnotherTry() throws Exception {
        Backend.start();
        try {
            // Sets how the stub server answers login; sign-up must show the failure toast, close
            // its dialog and leave check at 0.
            System.setProperty("stubserver.refuse", "login=200");
            SignupActivity signup = signIn(R.id.g_button, 9001, "Rae", "rae@example.org", "g-9");
            Backend.waitFor(() -> "Sign-in failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, PreferenceManager.getCheck());

            // This time login succeeds, so check becomes 1, but the subscription list fails and
            // sign-up must stay open instead of moving on.
            System.setProperty("stubserver.refuse", "userSubscriptions=503");
            SignupActivity again = signIn(R.id.g_button, 9001, "Rae", "rae@example.org", "g-9");
            Backend.waitFor(() -> PreferenceManager.getCheck() == 1 && !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(again.isFinishing());
        } finally {
            System.clearProperty("stubserver.refuse");
        }
    }

    @Test
    public void categoryPickerWantsOneCategoryThenSavesItAndOpensMain() throws Exception {
        Backend.signIn("email=new@example.org&name=New");
        CategoryActivity picker = Robolectric.setupActivity(CategoryActivity.class);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Waits for more than two items so that adapter position 2 exists.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        picker.findViewById(R.id.button).performClick();
        // Continuing with nothing chosen only shows a toast and leaves the picker open.
        assertEquals("Please select at least one category", ShadowToast.getTextOfLatestToast());

        // Measuring and laying out the list at a fixed size creates the view holders that the
        // clicks below use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // each tile shows its category's picture
        Backend.waitFor(() -> ((ImageView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView2)).getDrawable() != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // after a redraw, taking the one choice back leaves none chosen
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // After the redraw, the click takes the choice back and the button returns to its default
        // background.
        assertEquals(R.drawable.button_background_default, shadowOf(picker.findViewById(R.id.button).getBackground()).getCreatedFromResId());
        // Choosing the tile again gives the one category needed to continue.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        picker.findViewById(R.id.button).performClick();
        Backend.waitFor(picker::isFinishing);
        assertEquals(MainActivity.class.getName(), started(picker));
        // The tile at position 2 was category 3, and the server now holds it as the first saved
        // category.
        assertEquals("3", Backend.post("usercategory", "").getAsJsonArray("data").get(0)
                .getAsJsonObject().get("category_id").getAsString());
    }

    @Test
    public void categoryPickerIsSkippedWhenTheServerHoldsCategories() throws Exception {
        Backend.signIn("email=old@example.org&name=Old");
        // With a category already on the server, the picker goes straight to MainActivity and
        // never sets an adapter on its list.
        Backend.post("addCategory", "category_id=5");
        CategoryActivity picker = Robolectric.setupActivity(CategoryActivity.class);
        Backend.waitFor(picker::isFinishing);
        assertEquals(MainActivity.class.getName(), started(picker));
        assertTrue(((RecyclerView) picker.findViewById(R.id.recyclerView)).getAdapter() == null);
    }
}
