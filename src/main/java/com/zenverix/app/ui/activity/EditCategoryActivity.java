/*
 * Lets the user pick their categories. On start it fetches the ids the user has already chosen
 * from the server into selectedCategories. It then builds the full list from the bundled
 * category.json asset, pre-marking entries whose id was fetched, and shows that list through
 * EditCategoryAdapter. Pressing the button joins the marked ids with commas, posts them, clears
 * two cached home-data entries and posts a sticky CategoriesChangedEvent. A reply whose "success"
 * is true closes the screen. initViews has to run before the fetch, because its reply calls
 * setupList, which uses button and recyclerView.
 */
package com.zenverix.app.ui.activity;

import app.model.Category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.EditCategoryAdapter;
import listener.ResponseCallback;
import events.CategoriesChangedEvent;
import app.support.AppConstants;
import app.support.AppPreferences;
import app.support.AssetReader;
import app.support.LoadingHelper;
import app.support.LogUtils;
import app.support.NetworkUtils;
import network.HttpClient;
import org.greenrobot.eventbus.EventBus;

import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCategoryActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = EditCategoryActivity.class.getSimpleName();
    /**
     * Set to this in onCreate before anything else uses it, for network checks, loading dialogs
     * and reading the asset.
     */
    private Context context;

    private RecyclerView recyclerView;
    private EditCategoryAdapter adapter;
    private ArrayList<Category> categories;
    private Button button;
    private LinearLayout imageLayout;
    /**
     * Replaced by a new LoadingHelper on every request, so a callback dismisses whichever dialog
     * is current when the reply arrives.
     */
    private LoadingHelper progressDialog;

    /**
     * Keyed by category id, so a repeated id in the reply counts once. Only the keys matter:
     * buildCategoryList checks membership, and the stored Category objects carry just the id.
     */
    HashMap<String, Category> selectedCategories = new HashMap<>();

    /**
     * Posts the comma-joined ids with the app key and bearer token as headers. A true "success"
     * finishes the activity. A false one, an unreadable body or a failure only dismisses the
     * dialog and logs, leaving the user on the screen. When offline, a dialog is shown and nothing
     * is sent.
     */
    private void submitCategory(HashMap<String, String> params) {

        if(NetworkUtils.isOnline(context)) {
            progressDialog = new LoadingHelper(context);
            progressDialog.showDialog();

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("appKey", AppConstants.APP_KEY);
            // The token is read fresh from PreferenceManager on each request rather than cached in
            // the activity.
            hashMap.put("Authorization", "Bearer " + PreferenceManager.getAccessToken());

            HttpClient.sendRequest("https://podcasts.example/applink/public/api/auth/addCategory", params, hashMap, TAG, new ResponseCallback() {
                @Override
                public void onSuccess(String requestTag, String serverResponse) {
                    progressDialog.dismissDialog();
                    try {
                        LogUtils.logLong("responseServer", serverResponse);
                        JSONObject jsonObject = new JSONObject(serverResponse);
                        boolean success = jsonObject.getBoolean("success");

                        if(success) {
                            finish();
                        }
                    } catch (Exception ex){
                        LogUtils.logLong("Exception", ex.getMessage());
                    }
                }

                @Override
                public void onFailure(String requestTag, String serverResponse) {
                    progressDialog.dismissDialog();
                    LogUtils.logLong("onFailed serverResponse", serverResponse);
                }
            });
        } else {
            NetworkUtils.showMessageDialog(context, R.string.no_internet_connection);
        }
    }

    /**
     * Loads the saved selection, then builds the list. When "success" is false, the list is built
     * with nothing pre-marked; when parsing throws, with the ids read so far. When the request
     * fails, setupList never runs and adapter stays null.
     */
    private void loadUserCategories() {

        if(NetworkUtils.isOnline(context)) {
            progressDialog = new LoadingHelper(context);
            progressDialog.showDialog();

            // The body is empty; the server identifies the user only from the Authorization
            // header.
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("appKey", AppConstants.APP_KEY);
            hashMap.put("Authorization", "Bearer " + PreferenceManager.getAccessToken());

            HttpClient.sendRequest("https://podcasts.example/applink/public/api/auth/usercategory", params, hashMap, TAG, new ResponseCallback() {
                @Override
                public void onSuccess(String requestTag, String serverResponse) {
                    progressDialog.dismissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(serverResponse);
                        boolean success = jsonObject.getBoolean("success");

                        if(success){
                            JSONArray jr = jsonObject.getJSONArray("data");
                            for(int i = 0;i<jr.length();i++) {
                                JSONObject jo = jr.getJSONObject(i);
                                Category category = new Category();

                                String category_id = jo.getString("category_id");
                                category.setId(category_id);
                                // Each entry's only field read is "category_id"; an entry without
                                // it throws and lands in the catch below.
                                selectedCategories.put(category_id, category);
                            }
                        }

                        setupList();

                    } catch (Exception ex){
                        setupList();
                    }
                }

                @Override
                public void onFailure(String requestTag, String serverResponse) {
                    progressDialog.dismissDialog();
                    LogUtils.logLong("onFailed serverResponse", serverResponse);
                }
            });
        } else {
            NetworkUtils.showMessageDialog(context, R.string.no_internet_connection);
        }
    }

    /**
     * Of the views given this activity as click listener, onClick acts only on the button and
     * layoutimage ids.
     */
    public void initViews(){
        button = findViewById(R.id.button);
        button.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setOnClickListener(this);
        imageLayout = findViewById(R.id.layoutimage);
        imageLayout.setOnClickListener(this);
    }

    /**
     * Builds a fresh adapter from the asset list, so any ids fetched before this call appear
     * pre-marked. The listener only updates the button's look; the ids submitted are read from the
     * adapter's items in onClick.
     */
    public void setupList(){
        adapter = new EditCategoryAdapter(this, buildCategoryList());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);

        adapter.setListener(new EditCategoryAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int count, int position) {
                // One or more selected items shows the pressed background; zero shows the default
                // one.
                if(count >=1){
                    button.setBackgroundResource(R.drawable.button_background_pressed);
                }else{
                    button.setBackgroundResource(R.drawable.button_background_default);
                }
            }
        });
        // Applied once after wiring, so the button starts in the pressed look even when nothing is
        // pre-marked, until the first selection change.
        button.setBackgroundResource(R.drawable.button_background_pressed);
    }

    /**
     * Replaces the categories field on every call. Each entry needs "id", "name" and "details"; a
     * missing key throws JSONException, and the entries parsed so far are returned. For example,
     * if the third entry lacks "details", two categories come back.
     */
    public ArrayList<Category> buildCategoryList() {
        categories = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(AssetReader.readAsset(context, "category.json"));

            for(int i = 0;i<jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Category category = new Category();

                String id = jsonObject.getString("id");
                category.setId(id);
                category.setName(jsonObject.getString("name"));
                category.setDetails(jsonObject.getString("details"));

                // Pre-marking is by string id match: asset id "7" is selected only if the server
                // returned "7" as a category_id.
                if (selectedCategories.containsKey(id)) {
                    category.setSelected(true);
                } else {
                    category.setSelected(false);
                }

                categories.add(category);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    @Override
    public void onBackPressed() {
        // Instead of the default back behaviour, opens MainActivity and then closes this screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.button:
                // This local list shadows the field. While adapter is null (the fetch failed or
                // never ran) it stays empty, which leads to the toast below.
                ArrayList<Category> categories = new ArrayList<>();
                if (adapter != null) {
                    categories = adapter.getItems();
                }
                String listString = "";
                for (Category s :categories){
                    if(s.isSelected()) {
                        // Each marked id is prefixed with a comma. For example, ids 4 and 9 give
                        // ",4,9".
                        listString += "," + s.getId();
                    }
                }
                if(listString.length() > 0) {
                    // Drops the leading comma: ",4,9" becomes "4,9".
                    listString = listString.substring(1, listString.length());
                }
                // Empty means nothing was marked, so the toast is shown and nothing is sent.
                if(listString.length() > 0) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("category_id", listString);
                    submitCategory(params);

                    // clear cached category data
                    AppPreferences.getInstance(this).removeHomeData("userCategories");
                    // These removals and the event below run as soon as the request is queued,
                    // before its reply arrives.
                    AppPreferences.getInstance(this).removeHomeData("randompodcasts");
                    // Posted sticky, so a subscriber that registers later still receives the
                    // latest one.
                    EventBus.getDefault().postSticky(new CategoriesChangedEvent(
                    ));
                } else {
                    Toast.makeText(this, "Please select at least one category.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layoutimage:
                // Closes without submitting.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme mode 1 selects the dark layout. Both layouts must supply the ids that initViews
        // looks up.
        if (PreferenceManager.getThemeMode() == 1) {
            setContentView(R.layout.activity_dark_edit_page);
        } else {
            setContentView(R.layout.activity_edit_page);
        }
        // Must be set before initViews and loadUserCategories, which use it for dialogs and asset
        // reading.
        context = this;
        initViews();
        loadUserCategories();


    }
}
