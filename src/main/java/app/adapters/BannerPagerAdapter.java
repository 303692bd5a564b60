/*
 * Supplies the pages of a ViewPager banner strip from a list of Banner objects. Each page is an
 * inflated banner_item view whose image width comes from the screen width read once in the
 * constructor. Each page view is also the key object the pager tracks, so destroyItem removes that
 * object and isViewFromObject compares by identity. A tap on a page hands its Banner to the
 * optional click listener.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zenverix.app.R;

import java.util.ArrayList;

import app.model.Banner;

public class BannerPagerAdapter extends PagerAdapter {
    OnBannerClickListener listener;
    int screenWidth;
    Context context;
    ArrayList<Banner> items;

    public BannerPagerAdapter(Activity activity, ArrayList<Banner> items, OnBannerClickListener listener){
        this.context = activity;
        this.items = items;
        this.listener = listener;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Read once here, so every page of this adapter is sized from the width at construction
        // time.
        screenWidth = metrics.widthPixels;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item, container, false);
        final Banner banner = items.get(position);
        ImageView bannerImage = view.findViewById(R.id.banner_image);
        // Halves first with integer division, then scales: a 1080-pixel screen gives 540 × 1.64 =
        // 885.6, truncated to 885 pixels.
        bannerImage.getLayoutParams().width = (int) ((screenWidth/2)*1.64); //Magic number
        bannerImage.requestLayout();
        // An empty or null URL falls back to the bundled drawable id; otherwise Glide loads the
        // URL into the view.
        if (TextUtils.isEmpty(banner.getImageUrl())){
            bannerImage.setImageResource(banner.getImageResId());
        } else {
            Glide.with(context).load(banner.getImageUrl())
                    .into(bannerImage);
        }

        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes page taps do nothing.
                if (listener != null) {
                    listener.onBannerClick(banner);
                }
            }
        });

        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager treat every page as stale on
        // notifyDataSetChanged, so all pages are destroyed and rebuilt from the current list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }



    public interface OnBannerClickListener {
         void onBannerClick(Banner banner);
    }

}
