/*
 * Lets the user look up a feed by name, user and password, then subscribe to it. A ViewModel built
 * on a FeedRepository, which combines an iTunes lookup client with the subscribed-podcast DAO,
 * does the work. The validate button passes the three fields to validateFeed. The feedFound
 * LiveData switches between the found card and the not-found form. The add button calls addFeed,
 * and feedAdded returns the user to MainActivity. Theme mode 1 selects the dark layout and dark
 * field styling; any other value selects the light ones.
 */
package com.zenverix.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import com.zenverix.app.database.SonnetDatabase;
import com.zenverix.app.utils.PreferenceManager;

import repository.FeedRepository;

import api.ItunesClients;
import api.PodcastDetailsRxApi;

import viewmodel.AddFeedViewModel;

public class AddFeedActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate after setContentView; the handlers below read them.
     */
    EditText nameText, userText, passText;
    private void onBackClick(View view) {
        this.onBackPressed();
    }

    /**
     * The emitted value is not checked, so any emission of feedAdded navigates away.
     */
    private void onFeedAdded(Boolean done) {
        Intent intent = new Intent(AddFeedActivity.this, MainActivity.class);
        // Sends the string "2" under the key "fragment" to MainActivity.
        intent.putExtra("fragment", "2");
        startActivity(intent);
        finish();
    }

    private void submitFeed(AddFeedViewModel viewModel, View view) {
        // Raw text is passed untrimmed; the outcome comes back later through feedFound, not from
        // this call.
        viewModel.validateFeed(nameText.getText().toString(), userText.getText().toString(), passText.getText().toString());
    }

    /**
     * showSearchResult only makes this button visible after a lookup succeeds.
     */
    private static void onAddClick(AddFeedViewModel viewModel, View view) {
        viewModel.addFeed();
    }

    private void showSearchResult(AddFeedViewModel viewModel, Boolean result) {
        // The keyboard is hidden first so the result panels are not covered.
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = getCurrentFocus();
        // With nothing focused, a new unattached View supplies a window token, which avoids
        // dereferencing null.
        if (v == null)
            v = new View(this);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // result is unboxed here, so a null emission would throw.
        if (result) {
            // On success the view model's podcast must be set, since its image URL is loaded into
            // the found card.
            Glide.with(this)
                    .load(viewModel.getPodcast().getImageUrl())
                    .centerCrop()
                    .into((ImageView) findViewById(R.id.imagePod));
            // Found: show the card and add button, hide the form and the not-found text. The else
            // branch shows the exact opposite set.
            findViewById(R.id.foundit).setVisibility(View.VISIBLE);
            findViewById(R.id.scrollviewlayout).setVisibility(View.GONE);
            findViewById(R.id.notfound).setVisibility(View.GONE);
            findViewById(R.id.button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.foundit).setVisibility(View.GONE);
            findViewById(R.id.scrollviewlayout).setVisibility(View.VISIBLE);
            findViewById(R.id.notfound).setVisibility(View.VISIBLE);
            findViewById(R.id.button).setVisibility(View.GONE);
        }
    }

    /**
     * The click and touch handlers share one pattern: theme mode 1 calls focusField, otherwise
     * highlightField. Index 0 is the name field, 1 the user field and 2 the password field.
     */
    private void onNameFieldClick(View view) {
        if (PreferenceManager.getThemeMode() == 1){
            focusField(0);
        }else {
            highlightField(0);
        }
    }

    private void onUserFieldClick(View view) {
        if (PreferenceManager.getThemeMode() == 1){
            focusField(1);
        }else {
            highlightField(1);
        }
    }

    private void onPassFieldClick(View view) {
        if (PreferenceManager.getThemeMode() == 1){
            focusField(2);
        }else {
            highlightField(2);
        }
    }

    private boolean onNameFieldTouch(View view, MotionEvent event) {
        // performClick runs the click listener on every touch event, not just on release.
        // Returning false lets the EditText still handle the touch for its cursor and keyboard.
        nameText.performClick();
        // This styling runs when the finger lifts.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            if (PreferenceManager.getThemeMode() == 1){
                focusField(0);
            }else {
                highlightField(0);
            }
        }
        return false;
    }

    private boolean onUserFieldTouch(View view, MotionEvent event) {
        userText.performClick();
        if (MotionEvent.ACTION_UP == event.getAction()) {
            if (PreferenceManager.getThemeMode() == 1){
                focusField(1);
            }else {
                highlightField(1);
            }
        }
        return false;
    }

    private boolean onPassFieldTouch(View view, MotionEvent event) {
        passText.performClick();
        if (MotionEvent.ACTION_UP == event.getAction()) {
            if (PreferenceManager.getThemeMode() == 1){
                focusField(2);
            }else {
                highlightField(2);
            }
        }
        return false;
    }

    /**
     * Resets all three layouts to the plain background, then marks the one chosen. A position
     * other than 0 to 2 leaves all three plain.
     */
    public void highlightField(int position){
        findViewById(R.id.name_layout).setBackgroundResource(R.drawable.edit_background_two);
        findViewById(R.id.pass_layout).setBackgroundResource(R.drawable.edit_background_two);
        findViewById(R.id.user_layout).setBackgroundResource(R.drawable.edit_background_two);
        switch (position) {
            case 0:
                findViewById(R.id.name_layout).setBackgroundResource(R.drawable.edit_focus_background);
                break;
            case 1:
                findViewById(R.id.user_layout).setBackgroundResource(R.drawable.edit_focus_background);
                break;
            case 2:
                findViewById(R.id.pass_layout).setBackgroundResource(R.drawable.edit_focus_background);
                break;

        }
    }

    /**
     * Dims all three layouts to half opacity with the dark background, then gives the chosen one
     * the focus drawable and full opacity. Cursors are only ever turned on here.
     */
    public void focusField(int position){
        final View layout = findViewById(R.id.name_layout);
        final View layout_user = findViewById(R.id.user_layout);
        final View layout_pass = findViewById(R.id.pass_layout);
        layout.setBackgroundResource(R.drawable.edit_dark_profile);
        layout_user.setBackgroundResource(R.drawable.edit_dark_profile);
        layout_pass.setBackgroundResource(R.drawable.edit_dark_profile);
        //set opacity
        layout.setAlpha(0.5f);
        layout_user.setAlpha(0.5f);
        layout_pass.setAlpha(0.5f);

        switch (position) {
            case 0:
                layout.setBackgroundResource(R.drawable.edit_dark_focus_profile);
                layout.setAlpha(1f);
                nameText.setCursorVisible(true);
                break;
            case 1:
                layout_user.setBackgroundResource(R.drawable.edit_dark_focus_profile);
                layout_user.setAlpha(1f);
                userText.setCursorVisible(true);
                break;
            case 2:
                layout_pass.setBackgroundResource(R.drawable.edit_dark_focus_profile);
                layout_pass.setAlpha(1f);
                passText.setCursorVisible(true);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must define every view id used below, since lookups do not depend on the
        // theme.
        if(PreferenceManager.getThemeMode() == 1) {
            setContentView(R.layout.addfeed_dark);
        } else {
            setContentView(R.layout.addfeed_light);
        }

        findViewById(R.id.backlinear).setOnClickListener(view -> onBackClick(view));

        // The provider keeps the ViewModel across configuration changes, so this factory runs only
        // when no instance exists yet. The unchecked cast holds because only AddFeedViewModel is
        // requested.
        AddFeedViewModel viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new AddFeedViewModel(
                        new FeedRepository(ItunesClients.getItunesLookupClient().create(PodcastDetailsRxApi.class),
                                SonnetDatabase.getInstance(AddFeedActivity.this).subscribedPodcastDao()));
            }
        }).get(AddFeedViewModel.class);

        // The observers are bound to this activity's lifecycle and deliver values only while it is
        // started.
        viewModel.getFeedAdded().observe(this, feedAdded -> onFeedAdded(feedAdded));

        findViewById(R.id.button).setOnClickListener(view -> onAddClick(viewModel, view));



        viewModel.getFeedFound().observe(this, hasPodcastDetails -> showSearchResult(viewModel, hasPodcastDetails));

        nameText = findViewById(R.id.name_text);
        userText = findViewById(R.id.user_text);
        passText = findViewById(R.id.pass_text);

        nameText.setOnClickListener(view -> onNameFieldClick(view));
        userText.setOnClickListener(view -> onUserFieldClick(view));
        passText.setOnClickListener(view -> onPassFieldClick(view));

        nameText.setOnTouchListener((v, event) -> onNameFieldTouch(v, event));
        userText.setOnTouchListener((v, event) -> onUserFieldTouch(v, event));
        passText.setOnTouchListener((v, event) -> onPassFieldTouch(v, event));

        // All cursors start visible, whichever field the styling later marks.
        nameText.setCursorVisible(true);
        userText.setCursorVisible(true);
        passText.setCursorVisible(true);


        findViewById(R.id.validate).setOnClickListener(view -> submitFeed(viewModel, view));
    }
}
