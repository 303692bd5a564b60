/*
 * Category picker shown before the main screen. onCreate binds the submit button, then asks the
 * server for the user's saved categories. If the server returns any, the user goes straight to
 * MainActivity. Otherwise the list in the category.json asset is shown in a two-column grid. The
 * adapter reports a selection count that drives the button background. Submitting joins the
 * selected ids with commas, posts them, and opens MainActivity on success.
 */
package com.zenverix.app.ui.activity;

import category.CategoryItem;
import models.CategoryItem2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CategoryAdapter2;
import app.adapters.SpacingDecoration;

import listener.ResponseCallback;

import network.HttpClient;

import app.support.AppConstants;
import app.support.AssetReader;
import app.support.LoadingHelper;
import app.support.LogUtils;
import app.support.NetworkUtils;

import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity  {

    private static final String TAG = "CategoryActivity";

    private RecyclerView recyclerView;
    private Context context;
    private CategoryAdapter2 adapter;
    /**
     * Filled by loadCategoriesFromAsset and shared with the adapter built in setupList.
     */
    private ArrayList<CategoryItem2> categories = new ArrayList<>();
    private Button submitButton;
    /**
     * Starts as the number of preselected items, then the adapter listener replaces it with its
     * own count.
     */
    private int selectedCount = 0;
    /**
     * A new loader is created for each request; the callbacks dismiss the latest one.
     */
    private LoadingHelper progressDialog;

    private void saveCategories(HashMap<String, String> categoryIds) {

        // When offline, a message dialog is shown and no loader is started.
        if (!NetworkUtils.isOnline(context)) {
            NetworkUtils.showMessageDialog(context, R.string.no_internet_connection);
            return;
        }
        progressDialog = new LoadingHelper(this);
        progressDialog.showDialog();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("appKey", AppConstants.APP_KEY);
        headers.put("Authorization", "Bearer " + PreferenceManager.getAccessToken());

        HttpClient.sendRequest("https://app.example/applink/public/api/auth/addCategory", categoryIds, headers, TAG, new ResponseCallback() {
            @Override
            public void onSuccess(String requestTag, String serverResponse) {
                progressDialog.dismissDialog();
                try {

                    JSONObject responseJson = new JSONObject(serverResponse);

                    // When success is false the loader is dismissed and the user stays on this
                    // screen.
                    if (responseJson.getBoolean("success")) {

                        Intent intent = new Intent(CategoryActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (Exception e) {
                    LogUtils.logLong("Exception", e.getMessage());
                }

            }

            @Override
            public void onFailure(String requestTag, String serverResponse) {
                progressDialog.dismissDialog();
                LogUtils.logLong("onFailed serverResponse", serverResponse);
            }
        });

    }

    private void setupSubmitButton() {
        // Also binds recyclerView, which setupList needs, so this must run before any list is
        // loaded.
        recyclerView = findViewById(R.id.recyclerView);
        submitButton = findViewById(R.id.button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the count and the built string must be non-empty before anything is sent.
                if (selectedCount >= 1) {

                    // Example: if items with ids 3 and 7 are selected, the loop builds ",3,7", and
                    // substring(1) turns it into "3,7".
                    String ids = "";
                    for (CategoryItem2 categoryItem: adapter.getItems()) {
                        if (categoryItem.isSelected()) {
                            ids = ids + "," + categoryItem.getId();
                        }
                    }

                    if (ids.length() > 0) {
                        ids = ids.substring(1, ids.length());
                    }

                    // If the count is positive but no item reports isSelected, the string is empty
                    // and the same toast is shown.
                    if (ids.length() > 0) {
                        HashMap<String, String> idsHashMap = new HashMap<>();
                        idsHashMap.put("category_id", ids);
                        saveCategories(idsHashMap);
                    } else {
                        Toast.makeText(CategoryActivity.this,
                                "Please select at least one category", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CategoryActivity.this,
                            "Please select at least one category", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadUserCategories() {

        if (!NetworkUtils.isOnline(context)) {
            NetworkUtils.showMessageDialog(context, R.string.no_internet_connection);
            return;
        }
        progressDialog = new LoadingHelper(this);
        progressDialog.showDialog();

        // The request sends no parameters; the bearer token identifies the user.
        HashMap<String, String> empty = new HashMap<>();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("appKey", AppConstants.APP_KEY);
        headers.put("Authorization", "Bearer " + PreferenceManager.getAccessToken());

        HttpClient.sendRequest("https://app.example/applink/public/api/auth/usercategory", empty, headers, TAG, new ResponseCallback() {
            @Override
            public void onSuccess(String requestTag, String serverResponse) {
                progressDialog.dismissDialog();
                try {

                    // Nothing is put into this map, so the asset list starts with nothing
                    // preselected.
                    HashMap<String, CategoryItem> cats = new HashMap<>();
                    JSONObject responseJson = new JSONObject(serverResponse);

                    // When success is false nothing is loaded and the grid stays empty.
                    if (responseJson.getBoolean("success")) {

                        JSONArray arr = responseJson.getJSONArray("data");

                        // A non-empty data array means categories were already chosen, so picking
                        // is skipped. A missing data key throws and goes to the catch below.
                        if (arr.length() > 0) {
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            loadCategoriesFromAsset(cats);
                        }

                    }

                } catch (Exception e) {
                    // An unreadable answer is taken as no saved categories, so the user can pick.
                    loadCategoriesFromAsset(new HashMap<>());
                }

            }

            @Override
            public void onFailure(String requestTag, String serverResponse) {
                // On failure only the loader is dismissed, so no list is shown.
                progressDialog.dismissDialog();
                LogUtils.logLong("onFailed serverResponse", serverResponse);
            }
        });
    }


    public void setupList() {


        adapter = new CategoryAdapter2(this, categories);
        // Two columns per row.
        GridLayoutManager lLayout = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(lLayout);
        recyclerView.addItemDecoration(new SpacingDecoration(0,2));
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(true);

        // Sets the button background from the count of preselected items before any tap.
        if (selectedCount >= 1) {
            submitButton.setBackgroundResource(R.drawable.button_background_pressed);
        } else {
            submitButton.setBackgroundResource(R.drawable.button_background_default);
        }

        // count is the adapter's total number of selected items; one or more shows the pressed
        // background.
        adapter.setOnSelectionChangedListener((count, groupPosition) -> {
            selectedCount = count;

            if (count >= 1) {
                submitButton.setBackgroundResource(R.drawable.button_background_pressed);
            } else {
                submitButton.setBackgroundResource(R.drawable.button_background_default);
            }

        });
    }

    public void loadCategoriesFromAsset(HashMap<String, CategoryItem> cats) {
        try {

            // Each entry needs id, name, details and pic strings. A missing key throws, and items
            // added before it stay in the list.
            JSONArray json = new JSONArray(AssetReader.readAsset(context,"category.json"));
            for (int i = 0; i < json.length(); i++) {


                JSONObject list = json.getJSONObject(i);
                CategoryItem2 item = new CategoryItem2();
                item.setId(list.getString("id"));
                item.setName(list.getString("name"));
                item.setDetails(list.getString("details"));
                item.setPic(list.getString("pic"));

                // Items whose id is a key in cats start selected and add to selectedCount.
                if (cats.containsKey(list.getString("id"))) {
                    item.setSelected(true);
                    selectedCount++;

                } else {
                    item.setSelected(false);
                }
                categories.add(item);

            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Runs even after a parse failure, so the grid shows whatever was read.
        setupList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);


        // Must be set before loadUserCategories, which uses it for the online check and the asset
        // read.
        context = this;

        setupSubmitButton();

        loadUserCategories();
    }
}
