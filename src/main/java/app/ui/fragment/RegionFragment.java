/*
 * Shows a two-tab chart screen: a local tab labelled with a short country code and a global tab.
 * When the view is created, the local list is placed in the inner container. Each tab tap swaps
 * the child fragment there and moves the highlight. The back control replaces the main frame with
 * the home screen.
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
import app.support.AppPreferences;
import com.zenverix.app.utils.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class RegionFragment extends Fragment implements View.OnClickListener {

    /**
     * The selected tab shows its indicator and draws its label at alpha 0.8, while the other tab's
     * label drops to 0.5.
     */
    private View localIndicator;
    private View globalIndicator;
    private TextView localLabel;
    private TextView globalLabel;

    /**
     * Names of ten characters or fewer, and null, are returned unchanged. Longer names are looked
     * up in the countries.json asset, an array of objects with "country" and "country_code" keys.
     * If no entry matches, the name is shortened to its own initials. A null return comes from a
     * failed asset read.
     */
    private String loadCountryCode() {
        String newCountry = AppPreferences.getInstance(requireActivity()).getCountryName();

        if (newCountry != null && newCountry.length() > 10) {
            boolean success = false;

            String json = null;
            try {
                InputStream is = getActivity().getAssets().open("countries.json");

                // available() is used as the file size and a single read fills the buffer.
                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                json = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }


            try {
                JSONArray obj = new JSONArray(json);

                // The success flag ends the loop at the first exact, case-sensitive match.
                for (int i = 0; i < obj.length() && !success; i++) {
                    if (newCountry.equals(obj.getJSONObject(i).getString("country"))) {
                        newCountry = obj.getJSONObject(i).getString("country_code");
                        success = true;
                    }
                }

            } catch (JSONException e) {
                // A parse error leaves success false, so the name falls through to the
                // abbreviation below.
                e.printStackTrace();
            }

            // Not in the list: abbreviate the name itself
            if (!success) {
                String[] splitName = newCountry.split(" ");
                if (splitName.length >= 2) {
                    // Two or more words give the first letters of the first two, e.g. "Abcd Efghij
                    // Kl" becomes "AE".
                    newCountry = "" + splitName[0].charAt(0) + splitName[1].charAt(0);
                } else {
                    // One word gives its first two characters, e.g. "Abcdefghijk" becomes "Ab",
                    // case kept.
                    newCountry = splitName[0].substring(0, 2);
                }
            }

        }

        return newCountry;
    }

    public static RegionFragment newInstance() {
        RegionFragment regionFragment = new RegionFragment();
        return regionFragment;
    }

    public void bindViews(View root) {

        LinearLayout relative1 = root.findViewById(R.id.relative1);
        LinearLayout relative2 = root.findViewById(R.id.relative2);
        relative1.setOnClickListener(this);
        relative2.setOnClickListener(this);
        localIndicator = root.findViewById(R.id.view1);
        globalIndicator = root.findViewById(R.id.view2);
        localLabel = root.findViewById(R.id.local);
        localLabel.setText(loadCountryCode());
        globalLabel = root.findViewById(R.id.global);
        // This layout acts as the back control; onClick handles it by its id.
        LinearLayout back = root.findViewById(R.id.imageView6);
        back.setOnClickListener(this);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs each time the view is created, placing the local list in the inner container
        // with its own back-stack entry.
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, LocalFragment.newInstance()).addToBackStack("tag").commit();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;

        if (PreferenceManager.getThemeMode() == 1) {
            root = inflater.inflate(R.layout.activity_dark_top40_page, container, false);
        }
        else {
            root = inflater.inflate(R.layout.activity_top40_page, container, false);
        }

        bindViews(root);
        return root;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.relative1:
                localIndicator.setVisibility(View.VISIBLE);
                localLabel.setAlpha(0.8f);
                globalLabel.setAlpha(0.5f);
                globalIndicator.setVisibility(View.INVISIBLE);
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, LocalFragment.newInstance()).addToBackStack("tag").commit();
                break;
            case R.id.relative2:
                localIndicator.setVisibility(View.INVISIBLE);
                globalIndicator.setVisibility(View.VISIBLE);
                globalLabel.setAlpha(0.8f);
                localLabel.setAlpha(0.5f);
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, Top40Fragment.newInstance()).addToBackStack("tag").commit();
                break;
            case R.id.imageView6:
                // Back replaces the whole main frame, not just the inner container, with the home
                // screen.
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, HomeFragment.newInstance()).addToBackStack("tag").commit();
                break;
        }
    }
}
