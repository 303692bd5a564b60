/*
 * Shows a two-tab downloads screen whose tabs swap a child fragment into R.id.container: one tab
 * loads GlobalFragment and the other GlobalFeedFragment. onCreateView inflates a dark or light
 * layout and binds the views. onViewCreated then picks the starting tab from the "whichFragment"
 * argument, and later taps on the two tab rows switch tabs through onClick. The back view passes
 * control to the activity's back handling.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

public class DownloadFragment extends Fragment implements View.OnClickListener {
    /**
     * completeIndicator and progressIndicator are the tab underlines; after either show method
     * runs, one is VISIBLE and the other INVISIBLE, so the hidden one still keeps its space in the
     * layout.
     */
    private View completeIndicator;
    private TextView progressLabel;
    private LinearLayout imageView6;
    private TextView completedLabel;
    private View progressIndicator;

    private void onBackClicked(View v) { requireActivity().onBackPressed(); }

    /**
     * Only "DownloadCompleteFragment" and "DownloadProgressFragment", in any letter case, select a
     * starting tab in onViewCreated; any other value, including null, loads no child fragment and
     * leaves the indicators as inflated.
     */
    public static DownloadFragment newInstance(String whichFragment) {
        DownloadFragment downloadFragment = new DownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putString("whichFragment",whichFragment);
        downloadFragment.setArguments(bundle);
        return downloadFragment;
    }

    /**
     * The selected tab's label gets alpha 0.8 and the other 0.5. Here the selected label is
     * completedLabel, and progressLabel is selected in showProgress.
     */
    private void showCompleted(){
        completeIndicator.setVisibility(View.VISIBLE);
        completedLabel.setAlpha(0.8f);
        progressLabel.setAlpha(0.5f);
        progressIndicator.setVisibility(View.INVISIBLE);
        // replace removes whatever fragment is in R.id.container, so switching tabs never stacks
        // children; nothing goes on the back stack, so back does not return to the previous tab.
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, GlobalFragment.newInstance()).commit();
    }

    private void showProgress(){
        completeIndicator.setVisibility(View.INVISIBLE);
        progressIndicator.setVisibility(View.VISIBLE);
        progressLabel.setAlpha(0.8f);
        completedLabel.setAlpha(0.5f);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, GlobalFeedFragment.newInstance()).commit();
    }

    /**
     * Must run before either show method or onClick, since those use the fields set here; both tab
     * rows send their clicks to onClick.
     */
    public void bindViews(View view){
        LinearLayout relative1 = view.findViewById(R.id.relative1);
        relative1.setOnClickListener(this);
        LinearLayout relative2 = view.findViewById(R.id.relative2);
        relative2.setOnClickListener(this);
        completeIndicator = view.findViewById(R.id.view1);
        progressIndicator = view.findViewById(R.id.view2);
        completedLabel = view.findViewById(R.id.local);
        progressLabel = view.findViewById(R.id.global);
        imageView6 =  view.findViewById(R.id.imageView6);
        imageView6.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments() != null){
            String whichFragment = getArguments().getString("whichFragment");
            if(whichFragment != null){
                if(whichFragment.equalsIgnoreCase("DownloadCompleteFragment"))
                    showCompleted();
                else if (whichFragment.equalsIgnoreCase("DownloadProgressFragment"))
                    showProgress();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Both layouts must define every id that bindViews looks up, or findViewById returns null
        // and the setOnClickListener calls throw.
        if (PreferenceManager.getThemeMode() == 1) {
            view = inflater.inflate(R.layout.activity_dark_downloadpage, container, false);
        } else {
            view = inflater.inflate(R.layout.activity_download_page, container, false);
        }
        bindViews(view);
        // Replaces the listener that bindViews set on imageView6, so its clicks reach
        // onBackClicked and never onClick.
        imageView6.setOnClickListener(v -> onBackClicked(v));
        return view;
    }


    @Override
    public void onClick(View view) {
        // Ids other than the two tab rows fall through with no action.
        switch (view.getId()){
            case R.id.relative1:
                showCompleted();
                break;
            case R.id.relative2:
                showProgress();
                break;
        }
    }
}
