/*
 * Lists downloaded episodes from PodcastRepository in a RecyclerView and lets the user play or
 * delete one. onCreateView sets the themed background, creates DownloadAdapter over the items list
 * with listener, then subscribes to the repository's downloads. Each emission passes through
 * updateItems, which refills items and refreshes the adapter. Opening an item shows a
 * PlayingBottomSheet, and deleting one shows a DeleteBottomSheet.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DownloadAdapter;
import com.zenverix.app.model.Episode;
import app.data.OfflineEpisode;
import app.data.PodcastRepository;
import app.support.DeleteBottomSheet;
import app.support.PlayingBottomSheet;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import app.util.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlobalFragment extends Fragment {
    private DownloadAdapter adapter;
    /**
     * Kept as one list object for the fragment's life; updateItems clears and refills it instead
     * of reassigning it, so the list passed to DownloadAdapter is the one whose contents change.
     */
    private ArrayList<OfflineEpisode> items = new ArrayList();
    DownloadAdapter.DownloadActionListener listener = new DownloadAdapter.DownloadActionListener() {
        @Override
        public void onItemOpened(OfflineEpisode item) {
            // Converts the offline record into an Episode for playback; getDate() must not return
            // null here, or toString() throws.
            Episode episode = new Episode(
                    item.getTitle(),
                    item.getDesc(),
                    item.getPubDate(),
                    item.getDate().toString(),
                    item.getTime(),
                    item.getFileName(),
                    item.getPodcastName(),
                    item.getLogoLink());
            episode.setCollectionId(item.getCollectionId());

            // The sheet gets a one-element list starting at index 0, so only this episode is
            // queued.
            ArrayList<Episode> episodes = new ArrayList();
            episodes.add(episode);
            PlayingBottomSheet sheet = new PlayingBottomSheet(requireActivity(), episodes, 0);
            sheet.show();
        }

        @Override
        public void onItemDeleted(OfflineEpisode item) {
            // Deletion is handed to DeleteBottomSheet; this fragment's list is refreshed through
            // the observed downloads, not here.
            DeleteBottomSheet sheet = new DeleteBottomSheet(requireActivity(), item);
            sheet.showDialog();
        }
    };

    /**
     * Reverses the delivered list in place before copying it, so repository order [A, B, C] is
     * shown as C, B, A; a null emission empties the list and still notifies the adapter.
     */
    private void updateItems(List<OfflineEpisode> episodes) {
        items.clear();
        if (episodes != null) {
            Collections.reverse(episodes);
            items.addAll(episodes);
        }
        adapter.notifyDataSetChanged();
    }

    public static GlobalFragment newInstance() {
        return new GlobalFragment();
    }

    public void observeDownloads() {
        // Bound to the view's lifecycle owner, so updates stop when the view is destroyed, and a
        // new observer is registered each time onCreateView runs again.
        PodcastRepository.getInstance(requireActivity())
                .getDownloads()
                .observe(getViewLifecycleOwner(), this::updateItems);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_global, container, false);
        ConstraintLayout constraintLayout = view.findViewById(R.id.global_fragment);
        // Theme mode 1 selects the dark background
        if (PreferenceManager.getThemeMode() == 1) {
            constraintLayout.setBackgroundColor(ColorUtils.getColor(requireActivity(), R.color.dark));
        } else {
            constraintLayout.setBackgroundColor(ColorUtils.getColor(requireActivity(), R.color.background));
        }
        RecyclerView recyclerView = view.findViewById(R.id.page2);
        adapter = new DownloadAdapter(requireActivity(), items, listener);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);
        // Observing starts only after adapter exists, because updateItems calls adapter.notifyDataSetChanged().
        observeDownloads();
        return view;
    }
}
