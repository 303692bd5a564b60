/*
 * Runs the podcast search screen and its featured-sections view. onCreateView inflates a dark or
 * light layout and binds views. It then either reruns the last stored query or loads featured
 * sections. Typing more than one character runs a search through the search API and records the
 * query both in AppConstants.lastQuery and as an analytics event. Results swap a new adapter onto
 * the results list, and an empty or missing result shows the empty layout. Featured sections come
 * from cached JSON in AppPreferences or, when that is absent, from the features endpoint, and are
 * paired with categories read from a bundled asset.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import app.adapters.SearchPromoAdapter;
import app.adapters.TopShowsAdapter;
import api.AuthApiClientHolder;
import api.ItunesClientHolder;
import api.ItunesSearchApi;
import api.PodcastApi;
import com.zenverix.app.models.FeatureInfo;
import com.zenverix.app.models.FeatureResponse;
import com.zenverix.app.model.Podcast;
import com.zenverix.app.search.PodcastSearchResponse;
import app.support.AppConstants;
import app.support.AppPreferences;
import app.support.AssetReader;
import app.support.CrashReporter;
import com.zenverix.app.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends NavigationFragment {


    private RecyclerView searchResults;
    private RecyclerView featureList;
    private SearchView searchView;
    private LinearLayout emptyLayout;
    private TextView searchHint;

    /**
     * Replaced by a fresh adapter on every result set instead of being updated in place.
     */
    private TopShowsAdapter searchAdapter;

    /**
     * Created in onCreate, before any view exists, so the query listener can log events as soon as
     * typing starts.
     */
    private FirebaseAnalytics analytics;


    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        if (PreferenceManager.getThemeMode() == 1) {
            v = inflater.inflate(R.layout.activity_dark_search, container, false);
        } else {
            v = inflater.inflate(R.layout.activity_search_screen, container, false);
        }

        bindViews(v);

        // restore search
        if(!AppConstants.lastQuery.equals("")){
            // AppConstants.lastQuery is static, so a query typed earlier in the process is
            // searched again when the view is recreated, instead of showing the features.
            searchPodcasts(AppConstants.lastQuery);
        }else{
            loadFeatures();
        }

        // Attached after the initial search or feature load, so restoring a query does not run
        // through the listener or log another analytics event.
        searchView.setOnQueryTextListener(queryListener);

        // Touching the results hides the keyboard and drops search focus. Returning false leaves
        // the touch unconsumed, so the list still scrolls.
        searchResults.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                searchView.clearFocus();
                return false;
            }
        });
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        featureList.setVisibility( View.GONE);
    }

    public void bindViews(View view) {
        searchResults = view.findViewById(R.id.s_recyclerview);
        featureList = view.findViewById(R.id.recyclerView_features);
        searchView = view.findViewById(R.id.searchview);
        emptyLayout = view.findViewById(R.id.emptylayout);
        searchHint = view.findViewById(R.id.textView13);
        searchView.setOnQueryTextFocusChangeListener((v, focused) -> onSearchFocusChanged(v, focused));
        // Tapping the hint focuses the search field, which runs onSearchFocusChanged and brings up
        // the keyboard.
        searchHint.setOnClickListener(v -> focusSearch(v));
    }


    /**
     * Submitting does nothing beyond consuming the event, because searches already run as the text
     * changes.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Clearing the text installs an empty adapter so old results disappear, and hides the
            // hint, features and empty layout. No search runs for empty text.
            if (newText.equals("")) {
                emptyLayout.setVisibility(View.GONE);

                ArrayList<Podcast> emptydata = new ArrayList<>();
                searchAdapter = new TopShowsAdapter(requireContext(), emptydata);
                LinearLayoutManager lm = new LinearLayoutManager(requireContext());
                searchResults.setLayoutManager(lm);
                searchResults.setAdapter(searchAdapter);
                searchResults.setFocusable(false);

                searchResults.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                searchHint.setVisibility(View.GONE);
                featureList.setVisibility(View.GONE);
            }
            // A single character such as "a" does nothing, while "ab" starts a search. Each later
            // keystroke sends another request, and each response replaces the list.
            if (newText.length() > 1) {
                searchPodcasts(newText);

                AppConstants.lastQuery = newText;

                Bundle bundle = new Bundle();
                bundle.putString("searchQuery", newText);
                analytics.logEvent("searchEvent", bundle);
            }
            return true;
        }
    };


    private void searchPodcasts(String query) {

        ItunesSearchApi api = ItunesClientHolder.getClient().create(ItunesSearchApi.class);
        // The second argument restricts the search to the "podcast" media type.
        Call<PodcastSearchResponse> call = api.searchByMedia(query, "podcast");
        call.enqueue(new Callback<PodcastSearchResponse>() {
            @Override
            public void onResponse(Call<PodcastSearchResponse> call, Response<PodcastSearchResponse> response) {
                // The response can arrive after the fragment is detached, when requireContext
                // would throw, so it is ignored in that case.
                if(!isAdded()) return;
                ArrayList<Podcast> result = null;

                if (response.body() != null) {
                    result = (ArrayList<Podcast>) response.body().getResults();
                }
                // Both a null body and an empty result count as no match and show the empty
                // layout.
                if (result != null && result.size() > 0) {
                    searchAdapter = new TopShowsAdapter(requireContext(), result);
                    LinearLayoutManager lm = new LinearLayoutManager(requireContext());
                    searchResults.setLayoutManager(lm);
                    searchResults.setAdapter(searchAdapter);
                    searchResults.setFocusable(false);
                    searchResults.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    searchHint.setVisibility(View.GONE);
                    featureList.setVisibility(View.GONE);
                    // Clicks cast the host to MainActivity, so this fragment must be hosted by
                    // MainActivity for results to open.
                    searchAdapter.setListener(podcast -> onPodcastClicked(podcast));
                } else {
                    searchResults.setVisibility(View.GONE);
                    featureList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<PodcastSearchResponse> call, Throwable throwable) {
                // A failed request is only logged; the views keep whatever state they had.
                CrashReporter.logDebug("LOG", "error executing search query: " + throwable.getMessage());
            }

            private void onPodcastClicked(Podcast podcast) {
                ((MainActivity) requireActivity()).openPodcastListing(podcast, null);
            }
        });


    }

    /**
     * Only gaining focus acts: the hint and features are hidden and the keyboard is shown for the
     * focused child. Losing focus changes nothing.
     */
    private void onSearchFocusChanged(View v, boolean focused) {
        if (focused) {
            searchHint.setVisibility(View.GONE);
            featureList.setVisibility(View.GONE);
            View curView = v.findFocus();
            showKeyboard(curView);
        }
    }

    private void focusSearch(View v) {
        searchView.requestFocus();
    }

    private void loadFeatures() {
        // Maps each category's "id" to its JSON object, and a duplicate id keeps the later entry.
        // A JSONException from the array constructor leaves the map empty, while one inside the
        // loop keeps the entries read before it.
        HashMap<String, JSONObject> categories = new HashMap<>();
        try {
            JSONArray array = new JSONArray(AssetReader.read(requireActivity(), "feat_cats.json"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject cat = array.getJSONObject(i);
                categories.put(cat.getString("id"), cat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String savedFeatures = AppPreferences.getInstance(requireActivity()).getHomeData("features");
        // Once a non-empty cache exists, this method reads only from it and never calls the
        // endpoint.
        if(savedFeatures == null || savedFeatures.isEmpty() == true) {
            AuthApiClientHolder.getAuthClient().create(PodcastApi.class).getFeatures().enqueue(new Callback<FeatureResponse>() {
                @Override
                public void onResponse(Call<FeatureResponse> call, Response<FeatureResponse> response) {
                    if(!isAdded()) return;
                    FeatureResponse body = response.body();
                    // A missing or unsuccessful body hides the features list, leaving no featured
                    // section on screen.
                    if (body == null || !body.isSuccess()) {
                        featureList.setVisibility(View.GONE);
                        return;
                    }
                    // A null feature list becomes an empty one, so showFeatures still receives a
                    // list it can shuffle.
                    List<FeatureInfo> features = (body.getFeatures() != null) ? body.getFeatures() : new ArrayList<>();
                    showFeatures(features, categories);

                    // When getActivity() returns null, caching is skipped, but the features have already
                    // been shown.
                    Activity activity = getActivity();
                    if (activity != null) {
                        // The list passed to showFeatures was shuffled in place, so the cached
                        // JSON stores that shuffled order.
                        AppPreferences.getInstance(activity).setHomeData("features", new Gson().toJson(features));
                    }
                }

                @Override
                public void onFailure(Call<FeatureResponse> call, Throwable t) {
                    CrashReporter.logDebug("LOG", "error downloading features " + t.getMessage());
                    featureList.setVisibility(View.GONE);
                }
            });
        }else{
            // The TypeToken keeps the List<FeatureInfo> element type, which erasure would
            // otherwise lose, so Gson builds FeatureInfo objects.
            Type selectedType = new TypeToken<List<FeatureInfo>>(){}.getType();
            List<FeatureInfo> features = new Gson().fromJson(savedFeatures, selectedType);
            showFeatures(features, categories);
        }
    }


    private void showFeatures(List<FeatureInfo> features, HashMap<String, JSONObject> categories) {
        // Shuffles the caller's list in place, so the order differs on each display. The adapter
        // then receives its own copy.
        Collections.shuffle(features);
        SearchPromoAdapter adapter = new SearchPromoAdapter(requireContext(), new ArrayList<>(features), categories, (featureId, slug) -> onFeatureSelected(featureId, slug));
        LinearLayoutManager lm = new LinearLayoutManager(requireContext());
        featureList.setLayoutManager(lm);
        featureList.setAdapter(adapter);
        featureList.setFocusable(false);
        featureList.setVisibility(View.VISIBLE);
    }

    private void onFeatureSelected(String featureId, String slug) {
        // openSection takes the slug first and the feature id second, the reverse of this method's
        // parameters.
        openSection(slug, featureId);
    }

    private void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the keyboard is only requested when the manager is
        // available.
        if (imm != null) {
            imm.showSoftInput(v, 0);
        }
    }
}
