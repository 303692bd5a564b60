package app.support;

import android.graphics.Color;
import android.provider.Settings;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenverix.app.utils.PreferenceManager;

import g1.j_2;

import p0.b_2;

import w1.h_2;

public class AppUtils {

    public static h_2 glideOptions_10;

    static {
        h_2 glideOptions = new h_2()
        .r0(new fb.b_2(8, 2, fb.b_2.b_3.TOP))
                .k(j_2.a);

        glideOptions_10 = new h_2()
                .r0(new fb.b_2(10, 0, fb.b_2.b_3.ALL))
                .k(j_2.a);

        h_2 centerGlideOptions = new h_2()
                .k(j_2.a);

        h_2 fitCenterGlideOptions = new h_2()
                .k(j_2.a);
    }

        public static int themeColor(b_2 palette) {


        b_2.e_2 vib = palette.i();
        b_2.e_2 vibDarck =palette.h();
        int defaultColor = Color.parseColor("");

        if(PreferenceManager.getTheme() == 1){
            vib = palette.g();
            vibDarck =palette.f();
            defaultColor = Color.parseColor("");
        }

        if (vib != null) {
            return vib.e();
        } else if (vibDarck != null) {
            return vibDarck.e();
        }

        return defaultColor;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(PreferenceManager.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void loadImage(String image, ImageView imageView) {

        if (image.startsWith("https") || image.startsWith("https")) {
            Glide.t(PreferenceManager.getInstance())
                    .l()
                    .F0(image)
                    .o()
                    .b(glideOptions_10).C0(imageView);
        }
    }

    public static String getPlatform() {
        String platform = "Android";
        return platform;
    }
}
