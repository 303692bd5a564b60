/*
 * Advanced settings screen with three actions: open AddFeedActivity, go back, and toggle autoplay.
 * Turning autoplay off takes effect at once. Turning it on goes through an AutoPlayBottomSheet
 * whose callback calls enableAutoplay. The icon shows ic_check when autoplay is on and ic_gcheck
 * when it is off.
 */
package com.zenverix.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.support.AutoPlayBottomSheet;

import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

public class AdvancedProfileSettingsActivity extends AppCompatActivity {

    /**
     * Its image always mirrors the autoplay preference after each change made here.
     */
    ImageView autoplayIcon;

    private void openAddFeed(View view) {
        startActivity(new Intent(AdvancedProfileSettingsActivity.this, AddFeedActivity.class));
    }

    private  void onBackClick(View view) {
        this.onBackPressed();
    }

    private void onAutoplayClick(View view) {
        toggleAutoplay();
    }

    private void enableAutoplay() {
        PreferenceManager.setAutoplay(true);
        autoplayIcon.setImageResource(R.drawable.ic_check);
    }

    private void toggleAutoplay() {
        if(PreferenceManager.isAutoplay()){
            PreferenceManager.setAutoplay(false);
            autoplayIcon.setImageResource(R.drawable.ic_gcheck);
        }else {
            // Nothing is stored unless the sheet invokes the callback, so dismissing the sheet
            // leaves autoplay off.
            new AutoPlayBottomSheet(AdvancedProfileSettingsActivity.this, () -> enableAutoplay())
                    .showDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(PreferenceManager.getThemeMode() == 1) {
            setContentView(R.layout.advanced_dark);
        } else {
            setContentView(R.layout.advanced_light);
        }

        autoplayIcon = findViewById(R.id.imageView7);

        findViewById(R.id.click_profile).setOnClickListener(view -> openAddFeed(view));
        findViewById(R.id.imageView9).setOnClickListener(view -> onBackClick(view));
        findViewById(R.id.feed_autoplay).setOnClickListener(view -> onAutoplayClick(view));


        // Only the off state is set here; when autoplay is on, the icon keeps the image the layout
        // gives it.
        if(!PreferenceManager.isAutoplay()){
            autoplayIcon.setImageResource(R.drawable.ic_gcheck);
        }

    }
}
