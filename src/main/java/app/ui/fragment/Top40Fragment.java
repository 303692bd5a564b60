/*
 * Shows a ranked podcast chart in a list. onCreateView sets the background for the theme mode,
 * wires the adapter to the shared items list, and calls loadTop40. loadTop40 uses the JSON array
 * cached under "top40global" when one exists; otherwise it fetches the chart behind a loading
 * dialog and caches the response's "data" array. showTop40 turns each entry into a ChartItem with
 * a 1-based rank, and a tap opens podcast details through MainActivity.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import app.adapters.Top40Adapter;
import api.AuthApiClientHolder;
import api.PodcastApi;
import com.zenverix.app.models.ChartItem;
import app.support.AppPreferences;
import app.support.CrashReporter;
import app.support.LoadingHelper;
import com.zenverix.app.utils.PreferenceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class Top40Fragment extends Fragment {
    private static String TAG = Top40Fragment.class.getName();

    /**
     * Shared with the adapter and refilled in place by showTop40, so it must not be reassigned.
     */
    private ArrayList<ChartItem> items = new ArrayList<>();
    private Top40Adapter adapter;
    private LoadingHelper loadingIndicator;

    public static Top40Fragment newInstance() {
        Top40Fragment fragment = new Top40Fragment();
        return fragment;
    }

    public Top40Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = null;
        v = inflater.inflate(R.layout.fragment_global, container, false);
        ConstraintLayout layout = v.findViewById(R.id.global_fragment);
        if(PreferenceManager.getThemeMode() == 1){
            layout.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.dark));
        } else {
            layout.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.background));
        }
        RecyclerView recyclerView = v.findViewById(R.id.page2);
        // The click position is received but dropped; only the podcast id and feed URL are used.
        adapter = new Top40Adapter(requireActivity(), items, (podcastId, feedUrl, position) -> onItemClicked(podcastId, feedUrl, position));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);
        // Created before loadTop40, because fetchTop40 shows this dialog immediately.
        loadingIndicator = new LoadingHelper(requireActivity());

        loadTop40();

        return v;
    }

    private void onItemClicked(String podcastId, String feedUrl, int position) {
        openPodcast(podcastId, feedUrl);
    }

    private void loadTop40() {
        JsonParser p = new JsonParser();
        JsonArray top40Global;

        String top40 = AppPreferences.getInstance(requireActivity()).getHomeData("top40global");

        // Only a missing entry triggers a network fetch; any stored string is parsed as a JSON
        // array.
        if(top40 == null){
            fetchTop40();
        }else{
            CrashReporter.logDebug(TAG, "Saved home data top40local");
            // The cached path shows no loading dialog and makes no request.
            top40Global = p.parse(top40).getAsJsonArray();
            showTop40(top40Global);
        }
    }


    private void fetchTop40() {
        loadingIndicator.showDialog();
        PodcastApi api = AuthApiClientHolder.getAuthClient().create(PodcastApi.class);
        Call<JsonElement> call = api.getTop40("ALL");
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Only an object body is used, and it must hold a "data" array; a null body skips
                // display and caching.
                if (response.body() != null && response.body().isJsonObject()) {
                    JsonArray shows = response.body().getAsJsonObject().get("data").getAsJsonArray();
                    showTop40(shows);

                    // The array is cached after display, so the next load reads it from
                    // preferences without the network.
                    AppPreferences.getInstance(requireActivity()).setHomeData("top40global", shows.toString());
                }

                // The dialog is dismissed whether or not the body was usable.
                if (loadingIndicator != null) { loadingIndicator.dismissDialog(); }

                if (response.body() != null) CrashReporter.logDebug("getTop40", response.body().toString());
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (loadingIndicator != null) { loadingIndicator.dismissDialog(); }
                CrashReporter.logDebug("getTop40", t.getMessage());
            }
        });
    }

    private void showTop40(JsonArray shows) {
        items.clear();
        // rank grows with i, so it always equals i + 1: the first entry is rank 1 and the third is
        // rank 3.
        int rank = 1;
        for (int i = 0; i < shows.size(); i++, rank++) {
            // Each entry needs string fields img, title, author, itunes_id and feedurl.
            // JsonObject.get returns null for a missing key, and getAsString on that null throws.
            JsonObject podcastObj = shows.get(i).getAsJsonObject();
            ChartItem podcast = new ChartItem(
                    podcastObj.get("img").getAsString(),
                    podcastObj.get("title").getAsString(),
                    podcastObj.get("author").getAsString(),
                    rank,
                    podcastObj.get("itunes_id").getAsString(),
                    podcastObj.get("feedurl").getAsString());
            items.add(podcast);
        }
        // Refreshes the adapter once after the whole list is rebuilt.
        adapter.notifyDataSetChanged();
    }

    /**
     * Casts the host to MainActivity, so it must be hosted by MainActivity.
     */
    public void openPodcast(String podcastId, String feedUrl){
        ((MainActivity)requireActivity()).openPodcastDetails(podcastId, feedUrl);
    }
}
