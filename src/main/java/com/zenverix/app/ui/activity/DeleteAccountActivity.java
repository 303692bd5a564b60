/*
 * Account deletion screen. The user must type DELETE into a field; only then is a request sent to
 * the server using the stored bearer token. On a successful reply,
 * ActivityManager.clearApplicationUserData wipes all of the app's local data and ends its process,
 * so no navigation follows. Taps and touches on the field restyle its layout, in dark style for
 * theme mode 1 and light style otherwise.
 */
package com.zenverix.app.ui.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import listener.ResponseCallback;

import network.HttpClient;

import app.support.AppConstants;
import app.support.LoadingHelper;
import app.support.NetworkUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import java.util.HashMap;

import org.json.JSONObject;

public class DeleteAccountActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Passed as the request tag to HttpClient.
     */
    private static final String TAG = DeleteAccountActivity.class.getSimpleName();
    private LoadingHelper progressDialog;
    private LinearLayout nameLayout;
    private TextInputEditText confirmInput;

    private void configureWindow() {
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    private boolean onConfirmTouch(View v, MotionEvent event) {
        // Triggers onClick on every touch event, which runs the same styling as the txt_delete
        // case. Returning false lets the field still take focus and show the keyboard.
        confirmInput.performClick();
        if (MotionEvent.ACTION_UP == event.getAction()) {
            if (PreferenceManager.getThemeMode() == 1) {
                applyDarkTheme();
            } else {
                applyLightTheme();
            }
        }
        return false;
    }


    private void deleteAccount() {
        if (!NetworkUtils.isOnline(DeleteAccountActivity.this)) {
            NetworkUtils.showMessageDialog(this, R.string.no_internet_connection);
            return;
        }
        progressDialog = new LoadingHelper(this);
        progressDialog.showDialog();
        // Sent empty; the server identifies the account from the Authorization header.
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appKey", AppConstants.APP_KEY);
        headers.put("Authorization", "Bearer " + PreferenceManager.getAccessToken());

        HttpClient.sendRequest("https://app.example/applink/public/api/auth/userdelete", params, headers, TAG, new ResponseCallback() {
            @Override
            public void onSuccess(String requestTag, String serverResponse) {

                progressDialog.dismissDialog();
                try {
                    Log.e("responseServer",serverResponse);

                    JSONObject responseJson = new JSONObject(serverResponse);
                    if (responseJson.getBoolean("success")) {
                        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        // Deletes the app's files and preferences, including the stored token, and
                        // stops the app.
                        mActivityManager.clearApplicationUserData();

                    }
                } catch (Exception e) {
                    // Only an unreadable reply shows this message; a reply with success false
                    // shows nothing.
                    Toast.makeText(DeleteAccountActivity.this, "The account was not deleted. Please try again.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(String requestTag, String serverResponse) {
                // A failed request only dismisses the loader; no message is shown.
                progressDialog.dismissDialog();
            }
        });

    }

    private void confirmDelete() {

        // Exact, case-sensitive match with no trimming, so "delete" or "DELETE " is rejected.
        if (confirmInput.getText().toString().equals("DELETE")) {
            deleteAccount();
        } else {
            Toast.makeText(this, getString(R.string.delete_account_prompt),Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if(PreferenceManager.getThemeMode() == 1) {
            setContentView(R.layout.activity_delete_user_dark);
        } else {
            setContentView(R.layout.activity_delete_user);
        }

        ImageView backImage = findViewById(R.id.imageView9);
        backImage.setOnClickListener(this);

        Button validate = findViewById(R.id.button);
        validate.setOnClickListener(this);


        nameLayout = findViewById(R.id.name_layout);

        confirmInput = findViewById(R.id.txt_delete);

        confirmInput.setOnClickListener(this);
        confirmInput.setOnTouchListener((v, event) -> onConfirmTouch(v, event));
        confirmInput.setCursorVisible(true);


        configureWindow();



    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.imageView9: {
                onBackPressed();
                break;
            }
            case R.id.button: {
                confirmDelete();
                break;
            }
            case R.id.txt_delete: {
                if (PreferenceManager.getThemeMode() == 1) {
                    applyDarkTheme();
                } else {
                    applyLightTheme();
                }
                break;
            }

        }
    }


    /**
     * Ends with the focus background on the field's layout.
     */
    public void applyLightTheme() {
        nameLayout.setBackgroundResource(R.drawable.edit_background_two);
        nameLayout.setBackgroundResource(R.drawable.edit_focus_background);
    }


    /**
     * Ends with the focused dark background at full opacity.
     */
    public void applyDarkTheme(){
        nameLayout.setBackgroundResource(R.drawable.edit_dark_profile);
        //set opacity
        nameLayout.setAlpha(0.5f);
        nameLayout.setBackgroundResource(R.drawable.edit_dark_focus_profile);
        nameLayout.setAlpha(1f);
    }

}
