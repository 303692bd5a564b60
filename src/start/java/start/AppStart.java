package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenverix.app.utils.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import app.support.AppConstants;
import app.support.AppPreferences;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host here, Robolectric: the server stand-in answers, the launcher activity the
 * manifest declares is launched, and the app's own code moves on from screen to screen. For each screen it
 * prints the visible texts and writes a screenshot under target/screens. It does the host's part only;
 * where a screen waits for a person, it stops there and says so.
 * Run: mvn -B test -Dtest=AppStart (add -Dscreen=com.zenverix.app.MainActivity to start one screen directly).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.setProperty("stubserver.log", "true");
        StubServer server = StubServer.start(0).useForApp();
        System.setProperty("zenverix.signin.name", System.getProperty("zenverix.signin.name", "Sam Reader"));
        System.setProperty("zenverix.signin.email", System.getProperty("zenverix.signin.email", "sam@example.org"));
        System.setProperty("zenverix.signin.id", System.getProperty("zenverix.signin.id", "1001"));
        Context context = RuntimeEnvironment.getApplication();
        // The host's part: an installed package is signed (SignupActivity prints its key hash).
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        // The host's part under native graphics: the first picture is decoded here, on the main thread.
        // Left to Glide's worker thread, that first decode has aborted the JVM (java/nio/FloatBuffer not found).
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        BitmapFactory.decodeByteArray(picture.toByteArray(), 0, picture.size());
        String screen = System.getProperty("screen");
        if (screen != null) signIn(server, context);
        Intent intent = screen == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, screen);
        try {
            for (int shown = 1; intent != null && shown <= 10; shown++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                settle();
                show(activity, shown);
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                settle();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    System.out.println("== " + type.getSimpleName() + " waits for a person: stopping here.");
                }
            }
        } finally {
            server.stop();
        }
    }

    /** For one screen started directly: the user signs in at the stand-in as SignupActivity does after a sign-in. */
    private static void signIn(StubServer server, Context context) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(server.url() + "applink/public/api/auth/login").openConnection();
        login.setDoOutput(true);
        login.setRequestProperty("appKey", AppConstants.APP_KEY);
        String email = System.getProperty("zenverix.signin.email");
        login.getOutputStream().write(("email=" + URLEncoder.encode(email, "UTF-8") + "&name="
                + URLEncoder.encode(System.getProperty("zenverix.signin.name"), "UTF-8") + "&country=US&top40=US").getBytes("UTF-8"));
        String answer = new String(login.getInputStream().readAllBytes(), "UTF-8");
        AppPreferences.getInstance(context).setUserId(email);
        PreferenceManager.setCheck(1);
        PreferenceManager.setGlogin(1);
        PreferenceManager.setAccessToken(new JSONObject(answer).getString("access_token"));
    }

    /** Lets the app's background work and its answers reach the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void show(Activity activity, int number) throws Exception {
        System.out.println("== Screen " + number + ": " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, number + "-" + activity.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png.getPath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
