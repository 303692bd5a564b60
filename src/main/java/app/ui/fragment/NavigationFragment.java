package app.ui.fragment;

import androidx.fragment.app.Fragment;

import com.zenverix.app.MainActivity;

/**
 * requireActivity() must return a MainActivity in every method here, or the cast throws ClassCastException.
 */
public class NavigationFragment extends Fragment {

    public void openSection(String type, String str1) {
        ((MainActivity) requireActivity()).openPodcastDetails(type, str1);
    }

    public void goBack() {
        ((MainActivity) requireActivity()).onBackPressed();
    }

    public void openDetail(String str1, String str2) {
        MainActivity mainActivity = (MainActivity) requireActivity();
        mainActivity.showExploreFragment(str1, str2);
    }
}
