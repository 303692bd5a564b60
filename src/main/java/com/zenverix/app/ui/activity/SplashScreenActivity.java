package com.zenverix.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

public class SplashScreenActivity extends AppCompatActivity {

    // Handler used to delay the navigation in order to display the splash screen
    private final Handler handler = new Handler();

    // Duration of the splash screen display in milliseconds (currently 2000 ms or 2 seconds)
    int splashDelay = 2000;

    // Runnable that specifies the code to execute after the splash delay
    private final Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            // Intent to navigate from SplashScreenActivity to OnBoardingScreen
            Intent i = new Intent(SplashScreenActivity.this, OnBoardingScreen.class);
            startActivity(i);  // Start the OnBoardingScreen
            finish();  // Close SplashScreenActivity so it's not in the back stack
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  // Call the superclass's onCreate method
        setContentView(R.layout.activity_splashscreen);  // Set the layout for the activity

        // Check if the login status is set (1 typically indicates the user is logged in)
        if (PreferenceManager.getCheck() == 1) {
            // If logged in, navigate directly to MainActivity
            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
            finish();  // Close this activity so it's not in the back stack
        } else {
            // If not logged in, navigate to OnBoardingScreen after the defined delay
            handler.postDelayed(navigateRunnable, splashDelay);
        }
    }

    @Override
    protected void onDestroy() {
        // Left with back during the delay, the screen opens nothing afterwards.
        handler.removeCallbacks(navigateRunnable);
        super.onDestroy();
    }
}
