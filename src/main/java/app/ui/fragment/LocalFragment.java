/*
 * Shows the whole local top-40 chart as a vertical list ranked by position. It reads the same
 * "top40local" cache key that HomeFragment writes and fetches only when that key is absent; a
 * fetch also rewrites the cache. A loading dialog covers the fetch, and tapping an item opens the
 * podcast details through MainActivity.
 */
package app.ui.fragment;

import com.zenverix.app.models.ChartItem;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import api.AuthApiClientHolder;
import api.PodcastApi;

import app.adapters.Top40Adapter;
import app.support.AppPreferences;
import app.support.CrashReporter;
import app.support.LoadingHelper;

import app.util.ColorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class LocalFragment extends Fragment{


    private Top40Adapter localAdapter;
    private LoadingHelper loadingIndicator;
    /**
     * Shared with localAdapter; parseLocalTop40 clears and refills it in place, then notifies the
     * adapter.
     */
    private ArrayList<ChartItem> localPodcasts = new ArrayList<>();

    private void fetchLocalTop40() {
        // The dialog is shown before the request and dismissed on failure and on every response,
        // including ones with no usable body.
        loadingIndicator.showDialog();
        String country = AppPreferences.getInstance(requireActivity()).getCountryCode();
        PodcastApi api = AuthApiClientHolder.getAuthClient().create(PodcastApi.class);
        Call<JsonElement> call = api.getTop40(country);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (loadingIndicator != null) {
                    loadingIndicator.dismissDialog();
                }
                CrashReporter.logDebug("getTop40", t.getMessage());
            }

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.body() != null) {
                    if (response.body().isJsonObject()) {
                        JsonArray array = response.body().getAsJsonObject().get("data").getAsJsonArray();
                        parseLocalTop40(array);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            AppPreferences.getInstance(activity).setHomeData("top40local", array.toString());
                        }
                    }
                }
                if (loadingIndicator != null) {
                    loadingIndicator.dismissDialog();
                }
            }
        });
    }
    
    private void onLocalItemSelected(String podcastId, String feedUrl, int position) {
        openPodcast(podcastId, feedUrl);
    }

    public static LocalFragment newInstance() {
        LocalFragment fragment = new LocalFragment();
        return fragment;
    }

    /**
     * Cached data is used as-is with no age check; only a missing key causes a network fetch.
     */
    private void loadSavedLocalTop40() {
        JsonParser parser = new JsonParser();
        String homedata = AppPreferences.getInstance(requireActivity()).getHomeData("top40local");
        if (homedata == null) {
            fetchLocalTop40();
        } else {
            CrashReporter.logDebug("LocalTop40", "Saved home data top40local");
            JsonArray array1 = parser.parse(homedata).getAsJsonArray();
            parseLocalTop40(array1);
        }
    }

    /**
     * Keeps every entry, unlike the three-item home grid. The rank is the position plus one, so
     * the first entry is 1, instead of the server's "id".
     */
    private void parseLocalTop40(JsonArray array) {
        localPodcasts.clear();
        for (int i = 0; i < array.size(); i++) {
            JsonObject object = array.get(i).getAsJsonObject();
            ChartItem cm = new ChartItem(object.get("img").getAsString(),
                    object.get("title").getAsString(),
                    object.get("author").getAsString(),
                    i + 1,
                    object.get("itunes_id").getAsString(),
                    object.get("feedurl").getAsString()
            );
            localPodcasts.add(cm);
        }
        localAdapter.notifyDataSetChanged();
    }
    

    /**
     * The cast needs the host activity to be MainActivity; any other host throws
     * ClassCastException.
     */
    public void openPodcast(String podcastId, String podcastFeed) {
        ((MainActivity) requireActivity()).openPodcastDetails(podcastId, podcastFeed);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_local, container, false);
        //it is to support dark mode
        ConstraintLayout local_background = view.findViewById(R.id.local_background);
        // Theme mode 1 gives the dark background; any other value gives the normal one.
        if (PreferenceManager.getThemeMode() == 1) {
            local_background.setBackgroundColor(ColorUtils.getColor(requireActivity(), R.color.dark));
        } else {
            local_background.setBackgroundColor(ColorUtils.getColor(requireActivity(), R.color.background));
        }
        //code for dark mode done
        RecyclerView page1 = view.findViewById(R.id.page1);
        localAdapter = new Top40Adapter(requireActivity(), localPodcasts, this::onLocalItemSelected);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireActivity());

        page1.setLayoutManager(layoutManager);
        page1.setAdapter(localAdapter);
        page1.setFocusable(false);

        // Created before loadSavedLocalTop40, because a fetch calls showDialog on it at once.
        loadingIndicator = new LoadingHelper(requireActivity());
        loadSavedLocalTop40();
        return view;
    }
}
