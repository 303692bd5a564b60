package com.zenverix.app.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenverix.app.utils.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import api.AuthApiClientHolder;
import app.support.MediaTestSupport;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

/** The server stand-in for the activity tests, and a signed-in user on it. */
public final class Backend {
    public static StubServer server;

    private Backend() {
    }

    public static StubServer start() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        // Other tests point the app at stand-ins of their own.
        return server.useForApp();
    }

    /** The app's singletons start fresh for each test: they outlive an earlier test's application. */
    public static TestRule freshSingletons() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                // An earlier test's backend call answers on this test's main looper: its answers
                // are run before the singletons it would write to start fresh.
                Dispatcher calls = ((OkHttpClient) AuthApiClientHolder.getAuthClient().callFactory()).dispatcher();
                waitFor(() -> calls.runningCallsCount() == 0);
                shadowOf(Looper.getMainLooper()).idle();
                MediaTestSupport.resetSingletons();
            }
        };
    }

    /** Registers (or finds) a user with this form on the stand-in and stores its token as sign-up does. */
    public static void signIn(String form) throws IOException {
        start();
        PreferenceManager.setAccessToken(post("login", form).get("access_token").getAsString());
        PreferenceManager.setCheck(1);
    }

    /** A backend call as the signed-in user; an error status gives {"status": code}. */
    public static JsonObject post(String name, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "applink/public/api/auth/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("appKey", System.getProperty("zenverix.appKey", ""));
        c.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getAccessToken());
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        if (c.getResponseCode() != 200) {
            JsonObject error = new JsonObject();
            error.addProperty("status", c.getResponseCode());
            return error;
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static String profile(String key) throws IOException {
        return post("userdetails", "").getAsJsonObject("data").get(key).getAsString();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
