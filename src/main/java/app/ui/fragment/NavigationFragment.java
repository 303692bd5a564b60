package app.ui.fragment;

import androidx.fragment.app.Fragment;

import com.zenverix.app.MainActivity;

/**
 * requireActivity() must return a MainActivity in every method here, or the cast throws ClassCastException.
 */
public class NavigationFragment extends Fragment {

    public void openSection(String podcastId, String feedUrl) {
        ((MainActivity) requireActivity()).openPodcastDetails(podcastId, feedUrl);
    }

    public void goBack() {
        ((MainActivity) requireActivity()).onBackPressed();
    }

    public void openDetail(String title, String id) {
        MainActivity mainActivity = (MainActivity) requireActivity();
        mainActivity.showExploreFragment(title, id);
    }
}
