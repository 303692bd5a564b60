/*
 * Walks a first-time user through three onboarding pages in a ViewPager, then opens the signup
 * screen. onCreate builds the page list, hands it to OnboardingPagerAdapter and makes this
 * activity the next button's click handler. Two paths keep the three indicators in step: swiping
 * fires onPageSelected, while a button tap advances the pager and lights the following page's
 * indicator. The lit indicator gets full alpha, the other two 0.3.
 */
package com.zenverix.app.ui.activity;

import onboarding.OnboardingPage;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zenverix.app.R;

import java.util.ArrayList;
import java.util.List;

import app.adapters.OnboardingPagerAdapter;

public class OnBoardingScreen extends AppCompatActivity implements View.OnClickListener {

    OnboardingPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View indicatorOne, indicatorTwo, indicatorThree;
    int currentPage;
    private ImageView nextButton;
    private java.util.List<OnboardingPage> pages;

    /**
     * Divides pixels by the system display density and truncates; 1920 px at density 3.0 gives
     * 640.
     */
    public static int toDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Lights the indicator one past the given page: 0 lights the second, and 1 or more lights the
     * third.
     */
    public void highlightNextIndicator(int currentPage) {
        if (currentPage == 0) {
            indicatorOne.setAlpha(0.3f);
            indicatorTwo.setAlpha(1.0f);
            indicatorThree.setAlpha(0.3f);
        } else if (currentPage == 1) {
            indicatorOne.setAlpha(0.3f);
            indicatorTwo.setAlpha(0.3f);
            indicatorThree.setAlpha(1.0f);
        } else {
            indicatorOne.setAlpha(0.3f);
            indicatorTwo.setAlpha(0.3f);
            indicatorThree.setAlpha(1.0f);
        }
    }


    /**
     * With three pages, index 0 moves the pager to 1; from the last index, 2, the local count
     * becomes 3, equal to pages.size(), so signup opens. The increment changes only the parameter,
     * not the currentPage field.
     */
    public void advancePage(int currentPage) {
        if (currentPage < pages.size()) {
         currentPage++;
         viewPager.setCurrentItem(currentPage);
        }

        // Navigate to Signup when we reach the end
        if (currentPage == pages.size()) {
            goToSignup();
        }
    }

    /**
     * Lights the indicator at the given index; any index above 1 lights the third.
     */
    public void highlightIndicator(int currentPage) {
        if (currentPage == 0) {
            indicatorOne.setAlpha(1.0f);
            indicatorTwo.setAlpha(0.3f);
            indicatorThree.setAlpha(0.3f);
        } else if (currentPage == 1) {
            indicatorOne.setAlpha(0.3f);
            indicatorThree.setAlpha(0.3f);
            indicatorTwo.setAlpha(1.0f);
        } else {
            indicatorOne.setAlpha(0.3f);
            indicatorTwo.setAlpha(0.3f);
            indicatorThree.setAlpha(1.0f);
        }
    }

    public void goToSignup() {
        Intent intent = new Intent(this, SignupActivity.class);
        startActivity(intent);
        // Close onboarding so it is not left on the back stack
        finish();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_image) {
            // Reading the pager's item on each tap lets button and swipe navigation share one
            // position.
            currentPage = viewPager.getCurrentItem();
            Log.d("count", String.valueOf(currentPage));
            advancePage(currentPage);
            // Gets the index from before the advance, so the indicator for the page just moved to
            // is lit.
            highlightNextIndicator(currentPage);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstscreen);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels; //total pixels of height in your device
        nextButton = findViewById(R.id.btn_image);
        nextButton.setOnClickListener(this);

        // Initialize indicators
        indicatorOne = findViewById(R.id.rec1);
        indicatorTwo = findViewById(R.id.rect2);
        indicatorThree = findViewById(R.id.rect3);

        // Create a list of onboarding pages
        pages = new ArrayList<>();
        // Each page takes two string resources and a drawable; list order is display order, and
        // the list size sets when advancePage ends onboarding.
        pages.add(new OnboardingPage(R.string.discover_fr, R.string.discover_am, R.drawable.ic_firstsvg));
        pages.add(new OnboardingPage(R.string.listen_to_y, R.string.access_your, R.drawable.ic_onb_2new));
        pages.add(new OnboardingPage(R.string.keep_track_, R.string.access_yours, R.drawable.ic_onb_3));

        toDp(height);
        // Initialize the ViewPager and its adapter
        viewPager = findViewById(R.id.screen_viewpager);
        pagerAdapter = new OnboardingPagerAdapter(this, pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // onPageSelected lights the indicator matching the position it receives, so swiping keeps the dots
            // in step.
            @Override
            public void onPageSelected(int position) {
                Log.d("scrolled", String.valueOf(position));
                highlightIndicator(position);
            }

        });

    }
}
