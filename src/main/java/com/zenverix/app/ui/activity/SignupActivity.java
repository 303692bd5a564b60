package com.zenverix.app.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import api.AuthApiClientHolder;
import api.IpApiClientHolder;
import api.ItunesJsonApi;
import api.PodcastApi;

import app.data.PodcastRepository;

import app.support.AppConstants;
import app.support.AppPreferences;
import app.support.CrashReporter;
import app.support.LoadingHelper;
import app.support.LogUtils;
import app.support.NetworkUtils;

import network.HttpClient;

import listener.ResponseCallback;

import model.LocationInfo;

import com.google.android.gms.auth.api.Auth;

import com.google.android.gms.common.api.GoogleApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = SignupActivity.class.getSimpleName();  // Logging tag
    private Context context;  // Application context
    private ImageView facebookButton;  // Facebook sign-in button
    private ImageView googleButton;  // Google sign-in button
    private TextView disclaimerText;  // Terms and conditions text view
    public CallbackManager callbackManager;  // Facebook SDK callback manager
    private GoogleApiClient googleApiClient;  // Google API client for authentication
    private LoadingHelper loadingDialog;  // Dialog for showing login progress

    private String city = "";  // User's city
    private String country = "";  // User's country

    // Fetches the user's city and country
    private void loadLocation() {
        IpApiClientHolder.getClient().create(ItunesJsonApi.class).fetchJson().enqueue(new Callback<LocationInfo>() {
            @Override
            public void onResponse(Call<LocationInfo> apiCall, Response<LocationInfo> apiResponse) {
                if (apiResponse.isSuccessful() && apiResponse.body() != null) {
                    city = apiResponse.body().getCity();  // Set city
                    country = apiResponse.body().getCountry();  // Set country
                }
            }

            @Override
            public void onFailure(Call<LocationInfo> apiCall, Throwable t) {
                // Location is optional; failures are ignored
            }
        });
    }

    // Handles the Facebook login and retrieves user's profile
    private void handleFacebookLogin(com.facebook.login.LoginResult result) {
        GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), (object, response) -> handleFacebookProfile(object, response));

        // Request additional details like email, name, gender, profile picture
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email,name,gender,birthday,picture.type(small)");
        request.setParameters(parameters);
        request.executeAsync();  // Execute the request
    }

    // Handles Google Sign-In result by extracting user details
    private void handleGoogleSignIn(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();  // Google account data
            try {
                String name = (account != null) ? account.getDisplayName() : null;
                String email = (account != null) ? account.getEmail() : null;
                String id = (account != null) ? account.getId() : null;

                String lang1 = "EN";  // Set default language 1
                String lang2 = country.toLowerCase().equalsIgnoreCase("in") ? "HI" : "";  // Hindi if in India

                // Add user details to a HashMap for registration
                HashMap<String, String> allHashMap = new HashMap<>();
                allHashMap.put("email", email);
                allHashMap.put("country", country);
                allHashMap.put("city", city);
                allHashMap.put("top40", "US");  // Default to US
                allHashMap.put("name", name);
                allHashMap.put("google_id", id);
                allHashMap.put("lang1", lang1);
                allHashMap.put("lang2", lang2);
                allHashMap.put("lang3", "");  // No third language by default
                registerUser(allHashMap);  // Register user with details
            } catch (Exception e) {
                LogUtils.logLong("Exception", e.getMessage());  // Log the exception message
            }
        }
    }

    // Handles Facebook profile data and registers the user
    private void handleFacebookProfile(JSONObject object, GraphResponse response) {
        try {
            String id = object.optString("id");
            String name = object.getString("name");
            String email = object.has("email") ? object.getString("email") : id + "@facebook.com";  // Default email

            String lang2 = country.toLowerCase().equalsIgnoreCase("in") ? "HI" : "";  // Hindi for India

            // Add Facebook user details to a HashMap for registration
            HashMap<String, String> allHashMap = new HashMap<>();
            allHashMap.put("email", email);
            allHashMap.put("country", country);
            allHashMap.put("city", city);
            allHashMap.put("top40", "US");  // Default to US
            allHashMap.put("name", name);
            allHashMap.put("fb_id", id);
            allHashMap.put("lang1", "EN");  // Default to English
            allHashMap.put("lang2", lang2);
            allHashMap.put("lang3", "");  // No third language by default
            registerUser(allHashMap);  // Register user with details
        } catch (Exception e) {
            LogUtils.logLong("Exception", e.getMessage());  // Log the exception message
            Toast.makeText(context, "Sign-in failed. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    // Handles login with Facebook by requesting permissions and registering the callback
    private void loginWithFacebook(View v) {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                handleFacebookLogin(loginResult);  // Handle successful login
            }

            @Override
            public void onCancel() {
                // Handle cancel event
            }

            @Override
            public void onError(FacebookException e) {
                Log.i("error", e.toString());  // Handle error during login
            }
        });
        LoginManager.getInstance().logOut();
    }

    // Starts the Google Sign-In process
    private void signInWithGoogle(View v) {
        startGoogleSignInIntent();
    }

    // Logs in the user with the provided details via an HTTP request
    private void registerUser(HashMap<String, String> allHashMap) {
        if (!NetworkUtils.isOnline(context)) {
            NetworkUtils.showMessageDialog(context, R.string.no_internet_connection);
            return;
        }

        // Save the user email in preferences
        AppPreferences.getInstance(this).setUserId(allHashMap.get("email"));
        loadingDialog = new LoadingHelper(context);
        loadingDialog.showDialog();  // Show loading dialog
        LogUtils.logLong("allHashMap", allHashMap.toString());  // Log registration details

        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("appKey", AppConstants.APP_KEY);  // Add app key to headers

        // Send the login request
        HttpClient.sendRequest("https://app.example/applink/public/api/auth/login", allHashMap, headerMap, TAG, new ResponseCallback() {
            @Override
            public void onSuccess(String url, String serverResponse) {
                try {
                    JSONObject object = new JSONObject(serverResponse);
                    if (object.getBoolean("success")) {
                        PreferenceManager.setCheck(1);  // Set user check for successful login
                        PreferenceManager.setGlogin(1);  // Google login check
                        PreferenceManager.setAccessToken(object.getString("access_token"));  // Save access token
                        loadSubscriptions();  // Load subscriptions after login
                    } else {
                        loadingDialog.dismissDialog();  // Refused: the user may try again
                        Toast.makeText(context, "Sign-in failed. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.logLong("Exception", e.getMessage());  // Log the exception message
                    loadingDialog.dismissDialog();  // Dismiss loading dialog on error
                }
            }

            @Override
            public void onFailure(String url, String serverResponse) {
                loadingDialog.dismissDialog();  // Dismiss loading dialog
                LogUtils.logLong("onFailed serverResponse", serverResponse);  // Log failure response
            }
        });
    }

    // Sets up the disclaimer text with terms of service and privacy policy links
    private void setupDisclaimer() {
        disclaimerText.setText(Html.fromHtml("By continuing, you agree to our " +
                "<a href=\"https://app.example/tos\">Terms of Service</a> and " +
                "<a href=\"https://app.example/privacy\">Privacy Policy.</a>"));
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Prints the key hash for Facebook SDK debugging
    public void printKeyHash() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo("com.zenverix.app", PackageManager.GET_SIGNATURES);
            for (Signature s : pi.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(s.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // Handle exceptions during key hash generation
        }
    }

    // Loads the user's subscriptions after successful login
    public void loadSubscriptions() {
        PodcastApi podcastApi = AuthApiClientHolder.getAuthClient().create(PodcastApi.class);
        Call<com.google.gson.JsonElement> call = podcastApi.getUserSubscriptions();
        call.enqueue(new Callback<com.google.gson.JsonElement>() {
            @Override
            public void onFailure(Call<com.google.gson.JsonElement> apiCall, Throwable t) {
                loadingDialog.dismissDialog();  // Dismiss loading dialog
                CrashReporter.logDebug("getUserSubscriptions", "Failed");  // Log failure
            }

            @Override
            public void onResponse(Call<com.google.gson.JsonElement> apiCall, Response<com.google.gson.JsonElement> apiResponse) {
                loadingDialog.dismissDialog();  // Dismiss loading dialog
                CrashReporter.logDebug("getUserSubscriptions", apiResponse.message());  // Log response
                if (apiResponse.body() == null) return;  // An error status has no body; as onFailure

                // Parse subscriptions and update database
                com.google.gson.JsonArray subscriptions = apiResponse.body()
                        .getAsJsonObject()
                        .get("data")
                        .getAsJsonArray();

                PodcastRepository.getInstance(SignupActivity.this).insertParsedPodcasts(subscriptions);

                // Navigate to the next activity after subscription load
                Intent i = new Intent(SignupActivity.this, CategoryActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    // Initiates the Google Sign-In intent
    public void startGoogleSignInIntent() {
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(intent, 9001);  // Start sign-in activity for result
    }

    // Handles result from Google Sign-In
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);  // Handle Facebook callback
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9001 && resultCode == RESULT_OK) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);  // Get Google sign-in result
            if (result != null) {
                handleGoogleSignIn(result);  // Handle Google sign-in result
            }
        }
    }

    // Initializes views, sets up listeners, and handles initial setup
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        context = this;

        // Initialize Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());

        printKeyHash();  // Print Facebook key hash for debugging
        loadLocation();  // Load user's location

        facebookButton = findViewById(R.id.f_button);
        googleButton = findViewById(R.id.g_button);
        disclaimerText = findViewById(R.id.disclaimer);

        setupDisclaimer();  // Set up the disclaimer text

        // Initialize Google Sign-In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder
                (GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();

        googleApiClient = new GoogleApiClient.Builder
                (this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Initialize Facebook SDK callback manager
        callbackManager = CallbackManager.Factory.create();

        // Handle Facebook login button click
        facebookButton.setOnClickListener(v -> loginWithFacebook(v));

        // Handle Google Sign-In button click
        googleButton.setOnClickListener(v -> signInWithGoogle(v));
    }

    // Called when the Google API client fails to connect
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        // Handle Google Sign-In connection failure
    }

    // Handles permission requests result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 99) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this)
                        .setMessage("Cannot get the location!")
                        .setPositiveButton("OK", null)
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show();
            }
        }
    }

    // No click handling in this activity
    @Override
    public void onClick(View v) {
    }
}
