/*
 * Application subclass that, when the platform calls onCreate, opens the private "Podcast"
 * SharedPreferences file and keeps it and one shared Editor in static fields for the static
 * getters and setters. Those accessors work only after onCreate has run, because before that the
 * fields are null. Each setter writes through the shared Editor and commits synchronously, and
 * getters fall back to defaults such as -1, "" or false for absent keys. onCreate also fills six
 * AppConstants config fields by repeated Base64 decoding and starts Stetho, and the instance
 * lazily builds a Volley request queue.
 */
package com.zenverix.app.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zenverix.app.model.Episode;

import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.support.AppConstants;

import java.io.UnsupportedEncodingException;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class PreferenceManager extends Application {

    /**
     * Built on first use by getRequestQueue and kept for the life of the application object.
     */
    private RequestQueue requestQueue;
    /**
     * Both static fields are set in onCreate; every static accessor dereferences them, so calling
     * one earlier throws NullPointerException.
     */
    static SharedPreferences preferences;
    static SharedPreferences.Editor editor;
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static PreferenceManager instance;
    public static boolean enabled = true;
    // how many times each stored value is Base64-decoded
    private int decodeRounds = 2;

    /**
     * Returns -1 when no check value has been stored.
     */
    public static int getCheck() {
        int check = preferences.getInt("check", -1);
        return check;
    }

    public static void setCheck(int check) {
        editor.putInt("check", check);
        // commit writes synchronously, so the value is on disk when the call returns; every setter
        // below follows this same pattern.
        editor.commit();
    }

    // each decodeConfig method decodes its value decodeRounds times and stores it with a "base64:" prefix
    private void decodeConfigB() throws UnsupportedEncodingException {
        byte[] data = new byte[0];
        String enValue = "Wm5kVFJrTmtRVFYzWmxFeE1raFJibkp1TlZWd2VGUjZWelo2WkhkdGJqbDVUMnR5ZG1wWlRHTXpRVDA9";
        // Each round decodes the previous round's text, so with decodeRounds at 2 the stored value
        // is the result of decoding twice; with 0 the loop never runs and data stays empty,
        // leaving only the prefix.
        for (int i = 0; i < decodeRounds; i++) {
            data = Base64.decode(enValue, Base64.DEFAULT);
            enValue = new String(data);
        }
        // The last round's bytes are read as UTF-8 text; the UnsupportedEncodingException this
        // declares is handled in onCreate.
        AppConstants.configB = "base64:" + new String(data, "UTF-8");
    }

    private void decodeConfigC() throws UnsupportedEncodingException {
        byte[] data = new byte[0];
        String enValue = "VnpNMWJFaEZZMHhqYkd4VFpsbE1RbEp3YVcxYWJXazVaMk12TDNSWWQzQm5lVUZhVFRCRGNHdDNZejA9";

        for (int i = 0; i < decodeRounds; i++) {
            data = Base64.decode(enValue, Base64.DEFAULT);
            enValue = new String(data);
        }
        AppConstants.configC = "base64:" + new String(data, "UTF-8");
    }

    private void decodeConfigD() throws UnsupportedEncodingException {
        byte[] data = new byte[0];
        String enValue = "c0FXeVAxMDRhY0FkbGlKK1Bmc2pkTFpxNlVNTm0yL3RKdzJ0cWVNeml1MD0=";

        for (int i = 0; i < decodeRounds; i++) {
            data = Base64.decode(enValue, Base64.DEFAULT);
            enValue = new String(data);
        }
        AppConstants.configD = "base64:" + new String(data, "UTF-8");
    }

    private void decodeConfigE() throws UnsupportedEncodingException {
        byte[] data = new byte[0];
        String enValue = "eENBMWxRUVVyTEFZc0llQStaV0pJVUQvMlNBK21wRkRQL1ByeTE5NE8rWT0=";

        for (int i = 0; i < decodeRounds; i++) {
            data = Base64.decode(enValue, Base64.DEFAULT);
            enValue = new String(data);
        }
        AppConstants.configE = "base64:" + new String(data, "UTF-8");

    }


    private void decodeConfigF() throws UnsupportedEncodingException {
        byte[] data = new byte[0];
        String enValue = "c0FXeVAxMDRhY0FkbGlKK1Bmc2pkTFpxNlVNTm0yL3RKdzJ0cWVNeml1MD0=";

        for (int i = 0; i < decodeRounds; i++) {
            data = Base64.decode(enValue, Base64.DEFAULT);
            enValue = new String(data);
        }

        AppConstants.configF = "base64:" + new String(data, "UTF-8");

    }

    private void decodeConfigG() throws UnsupportedEncodingException {
        byte[] data = new byte[0];
        String enValue = "V3REOVBYczdXandXdW9NSC9PamtEMDJHbnFKN0JDdlh2Z1V0UU93cjNqZz0=";

        for (int i = 0; i < decodeRounds; i++) {
            data = Base64.decode(enValue, Base64.DEFAULT);
            enValue = new String(data);
        }
        AppConstants.configG = "base64:" + new String(data, "UTF-8");

    }

    /**
     * Returns -1 when no theme has been saved.
     */
    public static int getThemeMode() {
        return preferences.getInt("theme", -1);
    }

    public static void setThemeMode(int theme) {
        editor.putInt("theme", theme);
        editor.commit();
    }

    /**
     * Key names for stored values; renaming one orphans whatever was already saved under the old
     * key.
     */
    private static final String podImageUrl = "pod_img_url";
    private static final String accessToken = "AccessToken";

    public static String getAccessToken() {
        // An absent token comes back as an empty string, not null.
        return preferences.getString(accessToken, "");
    }

    public static void setAccessToken(String access_token) {
        editor.putString(accessToken, access_token);
        editor.commit();
    }

    private static final String autoplayKey = "autoplay";

    public static boolean isAutoplay() {
        // Autoplay stays off until it has been set.
        return preferences.getBoolean(autoplayKey, false);
    }

    public static void setAutoplay(boolean autoplay) {
        editor.putBoolean(autoplayKey, autoplay);
        editor.commit();
    }

    private static final String LastPlayingRssFeedModel = "LastPlayingRssFeedModel";

    /**
     * Returns null when nothing is stored, because Gson maps "" to null. Also returns null when
     * the stored JSON cannot be parsed and JsonSyntaxException is thrown.
     */
    public static Episode getLastPlayingFeed() {
        Episode lastEpisode = null;
        Gson gson = new Gson();
        String feedJson = preferences.getString(LastPlayingRssFeedModel, "");
        try {
            lastEpisode = gson.fromJson(feedJson, Episode.class);
        } catch (JsonSyntaxException ignored) {
        }
        return lastEpisode;
    }

    /**
     * Stores the episode as Gson JSON, which getLastPlayingFeed parses back. A null episode is
     * written as the text "null", which reads back as null.
     */
    public static void setLastPlayingFeed(Episode lastEpisode) {
        Gson gson = new Gson();
        String newString = gson.toJson(lastEpisode);
        editor.putString(LastPlayingRssFeedModel, newString);
        editor.commit();
    }

    private static final String gpLogin = "glogin";
    private static final String name = "name";

    public static String getName() {
        return preferences.getString(name, "");
    }

    public static void setGlogin(int gLogin) {
        editor.putInt(gpLogin, gLogin);
        editor.commit();
    }

    public static String getPodImgUrl() {
        return preferences.getString(podImageUrl, "");
    }

    public static void setPodImgUrl(String imageLink) {
        editor.putString(podImageUrl, imageLink);
        editor.commit();
    }

    /**
     * Returns the object recorded by onCreate; synchronized does not make callers wait for
     * onCreate, so an early caller gets null.
     */
    public static synchronized PreferenceManager getInstance() {
        return instance;
    }

    /**
     * A null or empty tag falls back to TAG, so such requests share one tag and can be cancelled
     * together through the queue.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Uses the application context so the queue is not tied to the lifetime of any single
     * activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    private static final String TAG = "AccessTokenManager";

    public static String newMessageAction = "NEW_MESSAGE_ACTION";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // MODE_PRIVATE keeps the "Podcast" file readable only by this app; preferences and editor
        // must be set before anything calls a static accessor.
        preferences = getSharedPreferences("Podcast", MODE_PRIVATE);
        editor = preferences.edit();
        editor.commit();
        // Each decode has its own try, so an UnsupportedEncodingException in one still lets the
        // later decodes and Stetho run.
        try {
            decodeConfigB();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            decodeConfigC();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            decodeConfigD();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            decodeConfigE();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            decodeConfigF();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            decodeConfigG();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Enables Stetho's debugging hooks once the preferences and config values are in place.
        Stetho.initializeWithDefaults(this);
    }
}
