package app.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ColorUtils {

    /** The colour of a colour resource in the context's theme. */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
