/*
 * Profile editor for name, city, country and up to three languages. onCreate builds two
 * index-aligned lists, countryCodes (ISO3 codes) and countryNames, from the JVM's country list.
 * initViews wires the fields, the two spinners and the language tag cloud, and loadProfile then
 * fills them from the server: the country code maps to its name by shared index, and each language
 * code maps to a name through LanguageData, becoming a tag. The language spinner always offers
 * only languages not yet tagged, so adding or deleting a tag rebuilds its adapter. Saving maps
 * names back to codes and sends them, along with the top40 value kept from the load. Touches and
 * clicks call the theme's highlight helper with a field index: 0 name, 1 country, 2 language, 3
 * city.
 */
package com.zenverix.app.ui.activity;

import models.CountryComparator;
import models.CountryInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import listener.ResponseCallback;
import app.support.AppConstants;
import app.support.LoadingHelper;
import app.support.NetworkUtils;
import language.LanguageData;
import language.TagItem;
import network.HttpClient;

import com.google.android.material.textfield.TextInputEditText;
import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import com.zenverix.app.common.TagCloudLinkView;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = EditProfileActivity.class.getSimpleName();
    private Context context;
    private TextInputEditText nameInput, cityInput, langInput, countryInput;
    private Button saveButton;
    private TagCloudLinkView tagCloud;
    private LinearLayout nameLayout,cityLayout,backLayout;
    private RelativeLayout countryLayout,langLayout;
    private Spinner countrySpinner, languageSpinner;
    /**
     * Set when the language spinner is touched and cleared after a pick is handled. Selection
     * callbacks that arrive without a preceding touch, such as those after an adapter swap, are
     * ignored.
     */
    private boolean languageTouched = false;
    /**
     * The first selection callback only sets this flag, so the position the spinner starts on
     * never overwrites the country field. Every later callback copies the picked name into it.
     */
    private boolean countryTouched = false;
    private LoadingHelper progressDialog;
    /**
     * Parallel to countryCodes: the entry at index i of one matches the entry at index i of the
     * other. Both are filled in onCreate before initViews wraps countryNames in the spinner
     * adapter.
     */
    public ArrayList<String> countryNames = new ArrayList<>();
    public ArrayList<String> countryCodes = new ArrayList<>();
    /**
     * Not editable on this screen. It is taken from the profile reply and sent back unchanged on
     * save, and stays "" if the load never succeeded.
     */
    String top40 = "";

    /**
     * Runs on every touch event but highlights only on ACTION_UP. It returns false so the EditText
     * still does its own focus and cursor handling.
     */
    private boolean onNameTouched(View view, MotionEvent motionEvent) {
        nameInput.performClick();
        if(MotionEvent.ACTION_UP == motionEvent.getAction()){

            if (PreferenceManager.getThemeMode() == 1) {
                highlightFieldDark(0);
            } else {
                highlightFieldLight(0);
            }
        }
        return false;
    }

    /**
     * Same pattern as onNameTouched, using index 3 for the city field.
     */
    private boolean onCityTouched(View view, MotionEvent motionEvent) {
        cityInput.performClick();
        if(MotionEvent.ACTION_UP == motionEvent.getAction()){


            if (PreferenceManager.getThemeMode() == 1) {
                highlightFieldDark(3);
            } else {
                highlightFieldLight(3);
            }
        }
        return false;
    }

    /**
     * Sends an empty body with the app key and bearer token headers. A true "success" fills the
     * fields; a false one only dismisses the dialog.
     */
    private void loadProfile() {
        if(NetworkUtils.isOnline(context)) {
            progressDialog = new LoadingHelper(context);
            progressDialog.showDialog();

            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("appKey", AppConstants.APP_KEY);
            hashMap.put("Authorization", "Bearer " + PreferenceManager.getAccessToken());

            HttpClient.sendRequest("https://podcasts.example/applink/public/api/auth/userdetails", params, hashMap, TAG, new ResponseCallback() {
                @Override
                public void onSuccess(String requestTag, String serverResponse) {
                    progressDialog.dismissDialog();
                    try {
                        // Any exception ends the fill where it happens. For example, a missing
                        // "lang3" key throws before name, city and the language spinner are set,
                        // and the empty catch shows nothing.
                        JSONObject jsonObject = new JSONObject(serverResponse);
                        boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            Log.e("responseServer", serverResponse);

                            ArrayList<String> languages = new ArrayList<>();
                            // Working copy of all language names. Each loaded language is removed
                            // from it, so the spinner built from it offers only untagged
                            // languages.
                            languages.addAll(LanguageData.getNames());

                            JSONObject object = jsonObject.getJSONObject("data");
                            String name = object.getString("name");
                            String city = object.getString("city");
                            String country = object.getString("country");
                            top40 = object.getString("top40");
                            String lang1 = object.getString("lang1").toString();
                            String lang2 = object.getString("lang2").toString();
                            String lang3 = object.getString("lang3").toString();

                            if (country != null) {
                                // The server's country is expected to be an ISO3 code from
                                // countryCodes. An unknown code leaves the country field as it
                                // was.
                                if (countryCodes.contains(country)) {
                                    int pos = countryCodes.indexOf(country);
                                    String countryName = countryNames.get(pos);
                                    countryInput.setText(countryName);
                                }
                            }

                            if(!lang1.equalsIgnoreCase("") || !lang1.equalsIgnoreCase("null")) {
                                // LanguageData.getCodes and getNames are used as parallel lists:
                                // the name at a code's index is what the tag shows.
                                if (LanguageData.getCodes().contains(lang1)) {
                                    int pos = LanguageData.getCodes().indexOf(lang1);
                                    String lang = LanguageData.getNames().get(pos);
                                    // Tag ids 0, 1 and 2 match the lang1, lang2 and lang3 slots,
                                    // which saveProfile reads back in list order.
                                    int tag = 0;

                                    tagCloud.addTag(new TagItem(tag, lang));
                                    tagCloud.layoutTags();

                                    if (languages.contains(lang)) {
                                        languages.remove(languages.indexOf(lang));
                                    }
                                }
                            }

                            if(!lang2.equalsIgnoreCase("") || !lang2.equalsIgnoreCase("null")) {
                                if (LanguageData.getCodes().contains(lang2)) {
                                    int pos2 = LanguageData.getCodes().indexOf(lang2);
                                    String lang = LanguageData.getNames().get(pos2);
                                    int tag = 1;

                                    tagCloud.addTag(new TagItem(tag, lang));
                                    tagCloud.layoutTags();

                                    if (languages.contains(lang)) {
                                        languages.remove(languages.indexOf(lang));
                                    }
                                }
                            }

                            if(!lang3.equalsIgnoreCase("") || !lang3.equalsIgnoreCase("null")) {
                                if (LanguageData.getCodes().contains(lang3)) {
                                    int pos3 = LanguageData.getCodes().indexOf(lang3);
                                    String lang = LanguageData.getNames().get(pos3);
                                    int tag = 2;

                                    tagCloud.addTag(new TagItem(tag, lang));
                                    tagCloud.layoutTags();

                                    if (languages.contains(lang)) {
                                        languages.remove(languages.indexOf(lang));
                                    }
                                }
                            }

                            // Set last, so this reply's name overwrites the one initViews took
                            // from PreferenceManager.
                            nameInput.setText(name);
                            cityInput.setText(city);

                            // Installed after the tags are added, so the choices exclude every
                            // loaded language. Row 0 is blank: the spinner rests on it.
                            languages.add(0, "");
                            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, R.layout.spinner_item,languages);
                            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            languageSpinner.setAdapter(adapter2);
                        }

                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(String requestTag, String serverResponse) {
                    // A failed load only dismisses the dialog; the fields keep whatever initViews
                    // put in them.
                    progressDialog.dismissDialog();
                }
            });
        } else {
            NetworkUtils.showMessageDialog(context, R.string.no_internet_connection);
        }
    }

    /**
     * A saved profile only closes the dialog; a refused, unreadable or failed save also says it
     * was not saved.
     */
    private void sendProfileUpdate(HashMap<String, String> params) {
        if(NetworkUtils.isOnline(context)) {
            progressDialog = new LoadingHelper(context);
            progressDialog.showDialog();

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("appKey", AppConstants.APP_KEY);
            hashMap.put("Authorization", "Bearer " + PreferenceManager.getAccessToken());

            // params is the map built by saveProfile. Only the reply's "success" flag is read.
            HttpClient.sendRequest("https://podcasts.example/applink/public/api/auth/userupdate", params, hashMap, TAG, new ResponseCallback() {
                @Override
                public void onSuccess(String requestTag, String serverResponse) {
                    progressDialog.dismissDialog();
                    try {
                        Log.e("responseServer", serverResponse);
                        JSONObject jsonObject = new JSONObject(serverResponse);
                        if (!jsonObject.getBoolean("success")) {
                            Toast.makeText(context, "Profile not saved. Please try again.", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception ex){
                        Toast.makeText(context, "Profile not saved. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String requestTag, String serverResponse) {
                    progressDialog.dismissDialog();
                    Toast.makeText(context, "Profile not saved. Please try again.", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            NetworkUtils.showMessageDialog(context, R.string.no_internet_connection);
        }
    }

    /**
     * Needs context set and countryNames filled, since it builds the country adapter from them;
     * onCreate does both before calling this.
     */
    public void initViews() {

        countrySpinner = findViewById(R.id.spinnerCountry);
        languageSpinner = findViewById(R.id.spinnerLanguage);

        backLayout = findViewById(R.id.backlinear);
        backLayout.setOnClickListener(this);

        nameLayout = findViewById(R.id.name_layout);
        cityLayout = findViewById(R.id.city_layout);
        countryLayout = findViewById(R.id.country_layout);
        langLayout = findViewById(R.id.lang_layout);

        cityInput = findViewById(R.id.txt_city);
        cityInput.setOnClickListener(this);
        countryInput = findViewById(R.id.txt_country);
        nameInput = findViewById(R.id.txt_name);
        nameInput.setOnClickListener(this);
        nameInput.setOnTouchListener((view, event) -> onNameTouched(view, event));
        cityInput.setOnTouchListener((view, event) -> onCityTouched(view, event));
        langInput = findViewById(R.id.txt_lang);
        // The language field cannot take focus or typing; languages are added only through the
        // spinner.
        langInput.setCursorVisible(false);
        langInput.setFocusable(false);
        tagCloud = findViewById(R.id.tagLan);

        cityInput.setCursorVisible(true);
        nameInput.setCursorVisible(true);

        saveButton = findViewById(R.id.button);
        saveButton.setOnClickListener(this);

        nameInput.setText(PreferenceManager.getName());

        // Keeps the keyboard hidden when the screen opens, even though the name field can take
        // focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Opens the country spinner's dropdown on every touch event, not just ACTION_UP. It
        // returns false so the field still handles the touch itself.
        countryInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                countrySpinner.performClick();
                if (PreferenceManager.getThemeMode() == 1) {
                    highlightFieldDark(1);
                } else {
                    highlightFieldLight(1);
                }

                return false;
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // pos indexes countryNames directly, because the spinner's adapter wraps that same
            // list.
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {

                if(countryTouched) {

                    String country = countryNames.get(pos);
                    nameInput.clearFocus();
                    cityInput.clearFocus();
                    countryInput.setText(country);
                } else{
                    countryTouched = true;

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        languageSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Set before the selection callback arrives, so the next onItemSelected is treated
                // as the user's pick.
                languageTouched = true;

                if (PreferenceManager.getThemeMode() == 1) {
                    highlightFieldDark(2);
                } else {
                    highlightFieldLight(2);
                }

                return false;

            }
        });

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {

                if (languageTouched) {

                    // The spinner sits on the blank row 0 again after every adapter swap, so
                    // position 0 is ignored and picking any language is a move that adds a tag.
                    if (pos > 0) {
                        nameInput.clearFocus();
                        cityInput.clearFocus();
                        String language = (String) parent.getItemAtPosition(pos);

                        // At most three tags. With three already present nothing is added, but the
                        // flag below is still cleared.
                        if (3 > tagCloud.getTags().size())  {
                            // The new tag's id is the count before adding: with two tags present,
                            // the new one gets id 2.
                            int tagId = tagCloud.getTags().size();
                            tagCloud.addTag(new TagItem(tagId, language));
                            tagCloud.layoutTags();

                            // Rebuilds the choices without every tagged language. The new adapter
                            // puts the spinner back on blank row 0.
                            ArrayList<String> languages = new ArrayList<>();
                            languages.addAll(LanguageData.getNames());

                            for(TagItem tagItem: tagCloud.getTags()) {
                                if (languages.contains(tagItem.getName())) {
                                    languages.remove(languages.indexOf(tagItem.getName()));
                                }
                            }

                            languages.add(0, "");
                            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, R.layout.spinner_item, languages);
                            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            languageSpinner.setAdapter(adapter2);
                        }
                        languageTouched = false;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e("spinner", "a");
            }
        });

        // Wraps countryNames itself, so spinner positions line up with countryCodes.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, countryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);


        // Rebuilds the language choices from whatever getTags returns when the delete callback
        // runs, so the offered list follows the tags in the cloud.
        tagCloud.setOnTagDeleteListener(new TagCloudLinkView.TagDeleteListener() {
            @Override
            public void onTagDelete(TagItem tagItem, int position) {
                ArrayList<String> languages = new ArrayList<>();
                languages.addAll(LanguageData.getNames());

                for(TagItem tagItem2: tagCloud.getTags()) {
                    if (languages.contains(tagItem2.getName())) {
                        languages.remove(languages.indexOf(tagItem2.getName()));
                    }
                }

                languages.add(0, "");
                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, R.layout.spinner_item, languages);
                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                languageSpinner.setAdapter(adapter2);
            }
        });
    }

    /**
     * Sets appropriate background for the focused field and resets all others
     *
     * @param position index of the clicked field
     */
    public void highlightFieldLight(int position) {
        // Resets all four layouts to the plain background, then marks the one for position. Any
        // index other than 0 to 3 leaves all four plain.
        nameLayout.setBackgroundResource(R.drawable.edit_background_two);
        countryLayout.setBackgroundResource(R.drawable.edit_background_two);
        langLayout.setBackgroundResource(R.drawable.edit_background_two);
        cityLayout.setBackgroundResource(R.drawable.edit_background_two);
        Log.e("position", "Are" + position);
        switch (position) {
            case 0:
                nameLayout.setBackgroundResource(R.drawable.edit_focus_background);
                break;
            case 1:
                countryLayout.setBackgroundResource(R.drawable.edit_focus_background);
                break;
            case 2:
                langLayout.setBackgroundResource(R.drawable.edit_focus_background);
                break;
            case 3:
                cityLayout.setBackgroundResource(R.drawable.edit_focus_background);
                break;
        }

    }

    /**
     * Dark variant: it also dims every unfocused layout to half opacity and restores full opacity
     * on the focused one. For name and city it also keeps the cursor visible.
     */
    public void highlightFieldDark(int position) {
        nameLayout.setBackgroundResource(R.drawable.edit_dark_profile);
        countryLayout.setBackgroundResource(R.drawable.edit_dark_profile);
        langLayout.setBackgroundResource(R.drawable.edit_dark_profile);
        cityLayout.setBackgroundResource(R.drawable.edit_dark_profile);
        nameLayout.setAlpha(0.5f);
        countryLayout.setAlpha(0.5f);
        langLayout.setAlpha(0.5f);
        cityLayout.setAlpha(0.5f);

        switch (position) {
            case 0:
                nameLayout.setBackgroundResource(R.drawable.edit_dark_focus_profile);
                nameLayout.setAlpha(1f);
                nameInput.setCursorVisible(true);
                break;
            case 1:
                countryLayout.setBackgroundResource(R.drawable.edit_dark_focus_profile);
                countryLayout.setAlpha(1f);
                break;
            case 2:
                langLayout.setBackgroundResource(R.drawable.edit_dark_focus_profile);
                langLayout.setAlpha(1f);
                break;
            case 3:
                cityLayout.setBackgroundResource(R.drawable.edit_dark_focus_profile);
                cityLayout.setAlpha(1f);
                cityInput.setCursorVisible(true);
                break;
        }

    }

    /**
     * Country text is mapped to its ISO3 code by shared index; text not found in countryNames is
     * sent as "". Tags are read in list order into lang1 to lang3, with "" for each empty slot.
     * Each tag name must be an entry of LanguageData.getNames, which holds for tags added by
     * loadProfile and by the spinner.
     */
    public void saveProfile(){
        String name = nameInput.getText().toString().trim();
        String city = cityInput.getText().toString().trim();
        String country = countryInput.getText().toString().trim();

        String lang1 = "";
        String lang2 = "";
        String lang3 = "";

        if(countryNames.contains(country)) {
            int pos = countryNames.indexOf(country);
            country = countryCodes.get(pos);
        } else {
            country = "";
        }

        if(tagCloud.getTags().size() > 0) {
            String lang = tagCloud.getTags().get(0).getName();
            // The name's index in getNames is used to pick from getCodes, relying on the two lists
            // being parallel.
            int pos = LanguageData.getNames().indexOf(lang);
            lang1 = LanguageData.getCodes().get(pos);
        }

        if(tagCloud.getTags().size() > 1) {
            String lang = tagCloud.getTags().get(1).getName();
            int pos = LanguageData.getNames().indexOf(lang);
            lang2 = LanguageData.getCodes().get(pos);
        }

        if(tagCloud.getTags().size() > 2) {
            String lang = tagCloud.getTags().get(2).getName();
            int pos = LanguageData.getNames().indexOf(lang);
            lang3 = LanguageData.getCodes().get(pos);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("country", country);
        params.put("city", city);
        params.put("lang1", lang1);
        params.put("lang2", lang2);
        params.put("lang3", lang3);
        params.put("lang2", lang2);
        // Echoes the value received in loadProfile, so saving does not change it.
        params.put("top40", top40);

        sendProfileUpdate(params);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then MainActivity opens with the extra "fragment" set
        // to "editprofile".
        super.onBackPressed();
        Intent starterIntent = new Intent(this, MainActivity.class);
        starterIntent.putExtra("fragment", "editprofile");
        startActivity(starterIntent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                saveProfile();
                break;

            case R.id.backlinear:
                // Unlike the back button, this only closes the screen and starts no activity.
                finish();
                break;

            // Clicks highlight the same indices as the touch handlers: 0 for name, 3 for city.
            case R.id.txt_name:
                if (PreferenceManager.getThemeMode() == 1) {
                    highlightFieldDark(0);
                } else {
                    highlightFieldLight(0);
                }
                break;

            case R.id.txt_city:
                if (PreferenceManager.getThemeMode() == 1) {
                    highlightFieldDark(3);
                } else {
                    highlightFieldLight(3);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PreferenceManager.getThemeMode() == 1) {
            setContentView(R.layout.activity_dark_editprofile);
        } else {
            setContentView(R.layout.activity_edit_profile_page);
        }

        List<CountryInfo> countries = new ArrayList<>();
        // Every country code is checked, and a country is kept only if its ISO3 code, two-letter
        // code and display name are all non-empty.
        String[] isoCountryCodes = Locale.getISOCountries();
        for (String isoCountryCode : isoCountryCodes) {
            Locale locale = new Locale("en", isoCountryCode);
            String iso3Code = locale.getISO3Country();
            String countryCode = locale.getCountry();
            // getDisplayCountry() with no argument names the country in the device's default
            // display locale, not in the locale's own "en" language.
            String countryName = locale.getDisplayCountry();

            if ("".equals(iso3Code) || "".equals(countryCode) || "".equals(countryName)) {
                continue;
            }

            CountryInfo countryInfo = new CountryInfo(iso3Code, countryCode, countryName);
            countries.add(countryInfo);
        }

        // Sorted by CountryComparator before the lists are filled, so both lists share this order.
        Collections.sort(countries, new CountryComparator());

        for (CountryInfo countryInfo : countries) {
            countryCodes.add(countryInfo.getIso3Code());
            countryNames.add(countryInfo.getDisplayName());
        }

        // Set before initViews and loadProfile, which create adapters and dialogs with it.
        context = this;
        initViews();
        loadProfile();
    }
}
