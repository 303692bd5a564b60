/*
 * Lets a signed-in user pick a country for discovery and a country for the top-40 chart, then
 * saves both locally and on the server. onCreate picks dark or light layouts by theme, and
 * initViews fills both spinners: one from the platform's ISO country list, the other from a
 * bundled JSON asset. It then requests the stored profile so both spinners can be preselected,
 * with an IP lookup for the city when the profile has none. The save button writes the choices to
 * AppPreferences, drops two cached home entries and posts the profile with the bearer token, and
 * the screen closes only on a successful reply.
 */
package com.zenverix.app.ui.activity;

import models.CountryComparator;
import models.CountryInfo;
import model.CountryItem;
import model.LocationInfo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import api.IpApiClientHolder;
import api.ItunesJsonApi;

import app.support.AppConstants;
import app.support.AppPreferences;
import app.support.LoadingHelper;
import app.support.NetworkUtils;

import network.HttpClient;

import listener.ResponseCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopChatLocation extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = TopChatLocation.class.getSimpleName();
    private LinearLayout layoutImage;
    /**
     * countryNames and countryCodes are parallel lists filled in the same sorted order by
     * populateSpinners, so one country spinner position indexes both.
     */
    private ArrayList<String> countryNames = new ArrayList<>();
    private ArrayList<String> countryCodes = new ArrayList<>();
    private Spinner countrySpinner, top40Spinner;
    private Context context;
    private ArrayList<CountryItem> top40Items;
    private ArrayAdapter<String> countryAdapter;
    private ArrayAdapter<CountryItem> top40Adapter;
    private LoadingHelper loadingDialog;
    /**
     * Profile values filled by loadUserDetails and sent back by the save button; only country and
     * top40 are replaced by spinner choices. They stay empty strings until the details reply
     * arrives, so an early save sends them empty.
     */
    String name = "", country = "", top40 = "", lang1 = "", lang2 = "", lang3 = "", city = "";
    /**
     * Layout ids set in onCreate according to the theme; they must be set before populateSpinners
     * builds the adapters that use them.
     */
    private int spinnerSelectionLayout, spinnerItemsLayout;

    /**
     * Only city is taken from the IP lookup, and a failed or empty reply leaves it unchanged. The
     * call is asynchronous, so the city may arrive after the user has already saved.
     */
    private void fetchUserCity() {
        IpApiClientHolder
                .getClient()
                .create(ItunesJsonApi.class)
                .fetchJson()
                .enqueue(new Callback<LocationInfo>() {
                    @Override
                    public void onFailure(Call<LocationInfo> apiCall, Throwable t) {
                         // ignore
                    }

                    @Override
                    public void onResponse(Call<LocationInfo> apiCall, Response<LocationInfo> apiResponse) {
                        if (apiResponse.isSuccessful() && apiResponse.body() != null) {
                            city = apiResponse.body().getCity();
                        }
                    }
                });
    }

    /**
     * Loads the stored profile with the access token. When offline it only shows a dialog, so both
     * spinners keep their first positions.
     */
    private void loadUserDetails() {
        if (!NetworkUtils.isOnline(context)) {
            NetworkUtils.showMessageDialog(context, R.string.no_internet_connection);
            return;
        }

        loadingDialog = new LoadingHelper(context);
        loadingDialog.showDialog();

        HashMap<String, String> allHashMap = new HashMap<>();
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("appKey", AppConstants.APP_KEY);
        headerMap.put("Authorization", "Bearer " + PreferenceManager.getAccessToken());

        HttpClient.sendRequest("https://app.example/applink/public/api/auth/userdetails", allHashMap, headerMap, TAG, new ResponseCallback() {
            @Override
            public void onSuccess(String url, String serverResponse) {
                loadingDialog.dismissDialog();
                try {
                    JSONObject object = new JSONObject(serverResponse);
                    if (object.getBoolean("success")) {
                        JSONObject userData = object.getJSONObject("data");
                        name = userData.getString("name");
                        country = userData.getString("country");
                        top40 = userData.getString("top40");
                        city = userData.getString("city");
                        lang1 = userData.getString("lang1");
                        lang2 = userData.getString("lang2");
                        lang3 = userData.getString("lang3");
                        // The asset is parsed again here, giving the same order as top40Adapter,
                        // so index j is also the spinner position to select.
                        ArrayList<CountryItem> spinnerContents = loadTop40Items();
                        for (int j = 0; j < spinnerContents.size(); j++) {
                            // The first item whose country code appears within the stored top40
                            // string is selected, and break stops at that first match; for
                            // example, a stored "US" selects the item whose code is "US".
                            if (top40.contains(spinnerContents.get(j).getCountryCode())) {
                                top40Spinner.setSelection(j);
                                break;
                            }
                        }
                        // The same first-match rule, applied to the sorted countryCodes list,
                        // which has the same order as the country spinner.
                        for (int k = 0; k < countryCodes.size(); k++) {
                            if (country.contains(countryCodes.get(k))) {
                                countrySpinner.setSelection(k);
                                break;
                            }
                        }

                        // The IP lookup runs only when the profile holds no city, so a stored city
                        // is never overwritten.
                        if (city.isEmpty()) {
                            fetchUserCity();
                        }
                    }

                } catch (Exception ignore) {
                    // ignore this
                }
            }

            @Override
            public void onFailure(String url, String serverResponse) {
                loadingDialog.dismissDialog();
                // no action required
            }
        });
    }

    /**
     * Posts the given map as a profile update with the bearer token. Offline it only shows a
     * dialog and sends nothing, so the screen stays open with the choices kept.
     */
    private void updateUserDetails(HashMap<String, String> allHashMap) {
       if (!NetworkUtils.isOnline(context)) {
            NetworkUtils.showMessageDialog(context, R.string.no_internet_connection);
            return;
        }

        loadingDialog = new LoadingHelper(context);
        loadingDialog.showDialog();

        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("appKey", AppConstants.APP_KEY);
        headerMap.put("Authorization", "Bearer " + PreferenceManager.getAccessToken());

        HttpClient.sendRequest("https://app.example/applink/public/api/auth/userupdate", allHashMap, headerMap, TAG, new ResponseCallback() {
            @Override
            public void onSuccess(final String url, String serverResponse) {
                loadingDialog.dismissDialog();
                try {
                    JSONObject object = new JSONObject(serverResponse);
                    // The screen closes once the server has the change; otherwise it stays, with
                    // the choices, for another try.
                    if (object.getBoolean("success")) {
                        finish();
                    } else {
                        Toast.makeText(context, "Not saved. Please try again.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(context, "Not saved. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String url, String serverResponse) {
                loadingDialog.dismissDialog();
                Toast.makeText(context, "Not saved. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * populateSpinners must fill the lists and attach the adapters before loadUserDetails starts,
     * because its reply calls setSelection on both spinners.
     */
    public void initViews() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        layoutImage = findViewById(R.id.layoutimage);
        layoutImage.setOnClickListener(this);
        populateSpinners();
        loadUserDetails();

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the asset in the adapter's order, so the selected spinner position
                // indexes this list.
                ArrayList<CountryItem> spinnerContents = loadTop40Items();
                CountryItem dataItem = spinnerContents.get(top40Spinner.getSelectedItemPosition());

                AppPreferences.getInstance(TopChatLocation.this)
                        .setCountryCode(dataItem.getCountryCode());
                AppPreferences.getInstance(TopChatLocation.this)
                        .setCountryName(dataItem.getCountryName());

                // The selected country position indexes both parallel lists, giving a matching
                // code and name.
                AppPreferences.getInstance(TopChatLocation.this)
                        .setExploreCountryCode(countryCodes.get(countrySpinner.getSelectedItemPosition()));
                AppPreferences.getInstance(TopChatLocation.this)
                        .setExploreCountryName(countryNames.get(countrySpinner.getSelectedItemPosition()));


                // The local choices are saved and these cached entries removed before the request
                // is sent, so they stay changed even when the server update fails.
                AppPreferences.getInstance(TopChatLocation.this).removeHomeData("banner_data");
                AppPreferences.getInstance(TopChatLocation.this).removeHomeData("top40local");

                // Only country and top40 come from the spinners; the other values echo what
                // loadUserDetails or fetchUserCity stored.
                HashMap<String, String> allHashMap = new HashMap<>();
                allHashMap.put("name", name);
                allHashMap.put("country", countryCodes.get(countrySpinner.getSelectedItemPosition()));
                allHashMap.put("city", city);
                allHashMap.put("lang1", lang1);
                allHashMap.put("lang2", lang2);
                allHashMap.put("lang3", lang3);
                allHashMap.put("lang2", lang2);
                allHashMap.put("top40", dataItem.getCountryCode());

                updateUserDetails(allHashMap);
            }
        });
    }

    /////////////// Spinner Data Loading //////////////////
    public String readCountriesJson() {
        // Stays null when the asset cannot be opened or read, and null is then returned.
        String json = null;

        try {
            InputStream is = getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return json;
    }

    public void populateSpinners() {
        List<CountryInfo> countries = new ArrayList<CountryInfo>();
        // Every two-letter code from the platform is turned into an English locale; entries with
        // an empty three-letter code, two-letter code or display name are skipped.
        for (String countryCode : Locale.getISOCountries()) {
            Locale locale = new Locale("en", countryCode);
            String iso = locale.getISO3Country();
            String code = locale.getCountry();
            String name = locale.getDisplayCountry();
            if (!"".equals(iso) && !"".equals(code) && !"".equals(name)) {
                countries.add(new CountryInfo(iso, code, name));
            }
        }
        // Sorting happens before the parallel lists are filled, so the names and codes share one
        // order.
        Collections.sort(countries, new CountryComparator());
        for (CountryInfo country : countries) {
            countryCodes.add(country.getCode());
            countryNames.add(country.getName());

        }

        countrySpinner = findViewById(R.id.discover_spinner);
        countryAdapter = new ArrayAdapter<>(this, spinnerSelectionLayout, countryNames);
        countryAdapter.setDropDownViewResource(spinnerItemsLayout);

        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // no logic required
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // no logic required
            }
        });

        top40Spinner = findViewById(R.id.top40_spinner);
        top40Adapter = new ArrayAdapter<>(this, spinnerSelectionLayout, loadTop40Items());
        top40Adapter.setDropDownViewResource(spinnerItemsLayout);

        top40Spinner.setAdapter(top40Adapter);
        top40Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // no logic required
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // no logic required
            }
        });
    }

    /**
     * Each element of the asset array becomes a CountryItem with its "country" and "country_code"
     * values and the same icon. A JSON error stops the loop, so only the items read so far are
     * returned. top40Items is replaced on each call.
     */
    public ArrayList<CountryItem> loadTop40Items() {
        String json = readCountriesJson();
        top40Items = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject country = jsonArray.getJSONObject(i);

                CountryItem dataItem = new CountryItem(
                        R.drawable.ic_us, country.getString("country"),
                        country.getString("country_code"), ""
                );
                top40Items.add(dataItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return top40Items;
    }

    /////////////// onClick Events //////////////////
    @Override
    public void onClick(View view) {
        // Only the image layout is registered with this listener; tapping it closes the screen
        // without saving.
        switch (view.getId()) {
            case R.id.layoutimage:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme mode 1 selects the dark screen and dark spinner layouts; any other value uses the
        // light ones.
        if (PreferenceManager.getThemeMode() == 1) {
            setContentView(R.layout.activity_dark_toplocation);
            spinnerSelectionLayout = R.layout.spinner_selection_dark;
            spinnerItemsLayout = R.layout.spinner_items_dark;
        } else {
            setContentView(R.layout.top_chart_location);
            spinnerSelectionLayout = R.layout.spinner_selection;
            spinnerItemsLayout = R.layout.spinner_items;
        }

        context = this;
        // context must be set before initViews, because loadUserDetails uses it for the network
        // check and the loading dialog.
        initViews();   // To initialize views
    }
}
