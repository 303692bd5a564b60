/*
 * Static helpers for loading images with Glide, picking a theme color from an AndroidX Palette,
 * and reading the device id. The static block builds Glide request options once, when the class
 * loads. Only roundedCornerOptions is kept in a field, and loadImage is the method that applies
 * it. Both loadImage and getAndroidId use the object returned by PreferenceManager.getInstance()
 * as their Context, so it must be available before either is called.
 */
package app.support;

import android.graphics.Color;
import android.provider.Settings;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenverix.app.utils.PreferenceManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AppUtils {

    public static RequestOptions roundedCornerOptions;

    static {
        RequestOptions glideOptions = new RequestOptions()
        .transform(new RoundedCornersTransformation(8, 2, RoundedCornersTransformation.CornerType.TOP))
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // Radius 10 and margin 0 on all four corners, and disk cache strategy ALL caches both the
        // source and the transformed image.
        roundedCornerOptions = new RequestOptions()
                .transform(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.ALL))
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        RequestOptions centerGlideOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        RequestOptions fitCenterGlideOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

        /**
         * Uses the vibrant swatch first and the dark vibrant one second, or the muted and dark
         * muted swatches when theme mode is 1. If the palette has neither swatch, it returns the
         * default color.
         */
        public static int themeColor(Palette palette) {


        Palette.Swatch swatch = palette.getVibrantSwatch();
        Palette.Swatch darkSwatch =palette.getDarkVibrantSwatch();
        int defaultColor = Color.parseColor("");

        if(PreferenceManager.getThemeMode() == 1){
            swatch = palette.getMutedSwatch();
            darkSwatch =palette.getDarkMutedSwatch();
            defaultColor = Color.parseColor("");
        }

        if (swatch != null) {
            return swatch.getRgb();
        } else if (darkSwatch != null) {
            return darkSwatch.getRgb();
        }

        return defaultColor;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(PreferenceManager.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void loadImage(String image, ImageView imageView) {

        // Only strings starting with "https" or the asset file prefix are loaded. Any other
        // string, including a plain http URL, leaves the view as it was. The image is
        // center-cropped before the rounded corners are applied.
        if (image.startsWith("https") || image.startsWith("file:///android_asset/")) {
            Glide.with(PreferenceManager.getInstance())
                    .asBitmap()
                    .load(image)
                    .centerCrop()
                    .apply(roundedCornerOptions).into(imageView);
        }
    }

    public static String getPlatform() {
        return "Android";
    }
}
