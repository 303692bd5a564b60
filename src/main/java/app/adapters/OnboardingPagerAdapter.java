/*
 * Supplies onboarding pages to a ViewPager, each a view showing the image, title and subtitle of
 * the page at that index. Each inflated view also serves as its page's key. instantiateItem adds
 * and returns the view, isViewFromObject matches it by identity and destroyItem removes it.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import onboarding.OnboardingPage;

import com.zenverix.app.R;

import java.util.List;

public class OnboardingPagerAdapter extends PagerAdapter {

    Context context;
    List<OnboardingPage> pages;

    public OnboardingPagerAdapter(Context context, List<OnboardingPage> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup parent, int position, Object object) {
        parent.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added to the pager's container below before being
        // returned, as the pager expects.
        View view = layoutInflater.inflate(R.layout.onboarding, null);
        ImageView imageView = view.findViewById(R.id.imageslide);
        TextView title = view.findViewById(R.id.listen_to_y);
        TextView subtitle = view.findViewById(R.id.access_your);

        title.setText(this.pages.get(position).getTitle());
        subtitle.setText(this.pages.get(position).getSubtitle());
        imageView.setImageResource(this.pages.get(position).getImageRes());

        parent.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
