/*
 * Shows the user's downloaded episodes in a list that follows the repository's live data.
 * onCreateView builds the adapter over the shared items list, then calls loadItems. loadItems
 * subscribes to the repository's downloaded-episode stream, and each emission replaces the list
 * contents in place and refreshes the adapter. When the adapter reports a deletion, the listener
 * asks the repository to delete the episode and, once notified, subscribes again to reload.
 * onDestroy clears the listeners registered on the offline downloader singleton.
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

import com.zenverix.app.R;
import app.adapters.DownloadAdapter;
import app.data.OfflineEpisode;
import app.data.PodcastRepository;
import app.support.OfflineDownloader;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class GlobalFeedFragment extends Fragment {

    private DownloadAdapter adapter;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * reassigned; a new list would leave the adapter showing the old one.
     */
    private ArrayList<OfflineEpisode> items = new ArrayList<>();

    /**
     * Handed to the adapter in onCreateView; opening an item is accepted but does nothing here.
     */
    DownloadAdapter.DownloadActionListener listener = new DownloadAdapter.DownloadActionListener() {
        @Override
        public void onItemDeleted(OfflineEpisode episode) {
            // reloadItems is passed as the completion callback, so the list is read again only
            // after the repository reports that the deletion happened.
            PodcastRepository.getInstance(getContext()).deleteEpisodeAndNotify(episode, this::reloadItems);
        }

        @Override
        public void onItemOpened(OfflineEpisode episode) {

        }

        private void reloadItems() {
            // Observing with the view lifecycle owner ties delivery to the fragment's view, so
            // updates stop once the view is destroyed.
            PodcastRepository.getInstance(getContext()).observeDownloadedEpisodes().observe(getViewLifecycleOwner(), this::applyItems);
        }

        // Works like updateItems: a null emission leaves the list empty rather than keeping stale
        // entries.
        private void applyItems(List<OfflineEpisode> offlineEpisodes) {
            items.clear();

            if (offlineEpisodes != null) {
                items.addAll(offlineEpisodes);
            }

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Needs a non-null adapter, so it must only run after onCreateView has created one; a null
     * list shows an empty screen.
     */
    private void updateItems(List<OfflineEpisode> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment GlobalFeedFragment.
     */
    public static GlobalFeedFragment newInstance() {
        GlobalFeedFragment fragment = new GlobalFeedFragment();
        return fragment;
    }

    public GlobalFeedFragment() {
        // Required empty public constructor
    }


    /**
     * getViewLifecycleOwner throws IllegalStateException when there is no view, so this is only
     * valid between view creation and view destruction.
     */
    public void loadItems() {
        PodcastRepository.getInstance(requireActivity()).observeDownloadedEpisodes().observe(getViewLifecycleOwner(), this::updateItems);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = null;
        v = inflater.inflate(R.layout.fragment_global, container, false);
        ConstraintLayout layout = v.findViewById(R.id.global_fragment);
        // Theme mode 1 selects the dark background; any other stored value falls back to the
        // normal background colour.
        if(PreferenceManager.getThemeMode() == 1){
            layout.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.dark));
        } else {
            layout.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.background));
        }
        RecyclerView recyclerView = v.findViewById(R.id.page2);
        // The adapter receives the shared items list and the delete/open listener defined above.
        adapter = new DownloadAdapter(requireActivity(), items, listener);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);
        // This runs only after the adapter exists, because updateItems calls adapter.notifyDataSetChanged().
        loadItems();

        return v;
    }

    @Override
    public void onDestroy() {
        // Listeners on the downloader singleton are dropped before the fragment itself is
        // destroyed.
        OfflineDownloader.getInstance(getContext()).clearListeners();
        super.onDestroy();
    }
}
