/*
 * Keeps app settings in one private SharedPreferences file through a single lazily created
 * instance, with typed getters and setters for the user id, country codes and names, a token, and
 * cached home data. Every setter and remover writes with commit(), which blocks until the write is
 * stored, so a read right after it sees the new value. Home data entries are keyed by the prefix
 * "HomeData-" plus an id, so setHomeData, getHomeData and removeHomeData must be given the same
 * id. One timestamp under a single key is shared by all home data entries rather than kept per id.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static AppPreferences instance;
    private SharedPreferences preferences;
    private AppPreferences(Context context) {

        preferences = context.getSharedPreferences("Podcast", Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {

        // The context from the first call builds the instance, and later calls ignore their
        // context argument.
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }
    public void removeHomeData(String key) {

        preferences.edit().remove("HomeData-" + key).commit();
    }

    public void removeKey(String key) {
        key = key.replaceAll("", "");
        preferences.edit().remove(key).commit();
    }

    public String getExploreCountryCode() {

        return preferences.getString("user_explore_country_code", "");
    }

    public String getFirebaseToken() {

        // Returns null when no token is stored, while the country and user id getters return an
        // empty string.
        return preferences.getString("firebase_token", null);
    }

    public String getHomeData(String id) {

        // Null means nothing is cached under this id.
        return preferences.getString("HomeData-" + id, null);
    }

    public long getHomeDataTimestamp() {

        // -1 means no timestamp has ever been saved.
        return preferences.getLong("HomeDataLastTimestamp", -1L);
    }

    public String getCountryCode() {

        return preferences.getString("user_country_code", "");
    }

    public String getCountryName() {

        return preferences.getString("user_country_name", "");
    }

    public String getUserId() {

        return preferences.getString("c_userid", "");
    }

    public void setAlarmSet() {
        preferences.edit().putBoolean("alarm_set", true).commit();
    }
    public void setExploreCountryCode(String value) {

        preferences.edit().putString("user_explore_country_code", value).commit();
    }

    public void setExploreCountryName(String value) {

        preferences.edit().putString("user_explore_country_name", value).commit();
    }

    public void setFirebaseToken(String value) {

        preferences.edit().putString("firebase_token", value).commit();
    }

    public void setHomeData(String id, String data) {

        preferences.edit().putString("HomeData-" + id, data).commit();
    }


    public void setHomeDataTimestamp(long timeInMillis) {

        preferences.edit().putLong("HomeDataLastTimestamp", timeInMillis).commit();
    }

    public void setCountryCode(String value) {
        preferences.edit().putString("user_country_code", value).commit();
    }

    public void setCountryName(String value) {
        preferences.edit().putString("user_country_name", value).commit();
    }

    public void setUserId(String userId) {
        preferences.edit().putString("c_userid", userId).commit();
    }

}
