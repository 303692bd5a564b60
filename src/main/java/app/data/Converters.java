package app.data;

import com.google.gson.Gson;

/**
 * Stores a String[] in one text column as a JSON array; null is stored as NULL and read back as an
 * empty array.
 */
public class Converters {
    private static final Gson GSON = new Gson();

    public static String fromStringArray(String[] values) {
        return values == null ? null : GSON.toJson(values);
    }

    public static String[] toStringArray(String value) {
        return value == null ? new String[0] : GSON.fromJson(value, String[].class);
    }
}
