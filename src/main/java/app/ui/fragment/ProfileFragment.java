/*
 * Builds the profile and settings screen and routes its row taps. onCreateView inflates a dark or
 * light layout based on the stored theme mode. bindViews registers this fragment as the click
 * listener on each row and fills in the version label and a random fun fact. onClick dispatches by
 * view id to helpers that start other activities, open web pages, compose an email, or toggle the
 * theme. A theme toggle flips a static flag in PreferenceManager, stores the new mode and
 * relaunches the host activity, so the layout choice in onCreateView takes effect on the new
 * instance.
 */
package app.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenverix.app.R;
import com.zenverix.app.ui.activity.AdvancedProfileSettingsActivity;
import com.zenverix.app.ui.activity.DeleteAccountActivity;
import com.zenverix.app.ui.activity.EditProfileActivity;
import com.zenverix.app.ui.activity.TopChatLocation;
import com.zenverix.app.utils.PreferenceManager;

import java.util.Random;

public class ProfileFragment extends Fragment implements View.OnClickListener{

    public ProfileFragment() {
    }

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = null;

        // Mode 1 picks the dark layout; both layouts must contain every id that bindViews looks
        // up.
        if (PreferenceManager.getThemeMode() == 1) {
            v = inflater.inflate(R.layout.activity_dark_profilepage, container, false);
        } else {
            v = inflater.inflate(R.layout.activity_profile_screen, container, false);
        }

        bindViews(v);

        return v;

    }

    /**
     * Each findViewById result is used without a null check, so a layout lacking any of these ids
     * throws a NullPointerException when its listener is set.
     */
    public void bindViews(View view){
        LinearLayout modify = view.findViewById(R.id.modify);
        LinearLayout choose = view.findViewById(R.id.choose);
        LinearLayout  theme = view.findViewById(R.id.theme);
        RelativeLayout click_profile = view.findViewById(R.id.click_profile);
        RelativeLayout relative_topchart = view.findViewById(R.id.relative_topchart);
        RelativeLayout change_theme = view.findViewById(R.id.change_theme);
        RelativeLayout deleteAccount = view.findViewById(R.id.delete_account);
        TextView versionCode = view.findViewById(R.id.appversioncode);

        modify.setOnClickListener(this);
        choose.setOnClickListener(this);
        theme.setOnClickListener(this);
        click_profile.setOnClickListener(this);
        relative_topchart.setOnClickListener(this);
        change_theme.setOnClickListener(this);
        view.findViewById(R.id.twitter).setOnClickListener(this);
        view.findViewById(R.id.ll_about_us).setOnClickListener(this);
        view.findViewById(R.id.ll_contact_us).setOnClickListener(this);
        view.findViewById(R.id.ll_privacy).setOnClickListener(this);
        view.findViewById(R.id.ll_report_a_bug).setOnClickListener(this);
        view.findViewById(R.id.ll_report_a_bug).setOnClickListener(this);
        view.findViewById(R.id.advanced).setOnClickListener(this);
        deleteAccount.setOnClickListener(this);
        // The label text is assembled entirely from fixed strings, so it does not read the
        // installed package's version.
        versionCode.setText(new StringBuilder().append("Sonnet ").append("v").append("1.9.3").toString());

        String[] quotes = getResources().getStringArray(R.array.funfact);
        // nextInt returns 0 to length-1; with five facts the index is 0 to 4. An empty array
        // throws IllegalArgumentException, because the bound must be positive.
        int rand = new Random().nextInt(quotes.length);
        String quote = quotes[rand];

        TextView fact = view.findViewById(R.id.fact);
        fact.setText(quote);

    }

    @Override
    public void onClick(View v) {
        // Several ids share one action, such as the two profile rows both opening the editor; ids
        // not listed here fall through and do nothing.
        switch (v.getId()){
            case R.id.modify:
            case R.id.click_profile:
                openEditProfile();
                break;
            case R.id.theme:
            case R.id.change_theme:
                toggleTheme();
                break;
            case R.id.choose:
            case R.id.relative_topchart:
                openTopChart();
                break;
            case R.id.twitter:
                openUrl("https://twitter.com/examplepodcasts");
                break;
            case R.id.ll_about_us:
                openUrl("https://podcasts.example/about");
                break;
            case R.id.ll_contact_us:
                sendEmail("support@podcasts.example", null);
                break;
            case R.id.ll_privacy:
                openUrl("https://podcasts.example/privacy");
                break;
            case R.id.ll_report_a_bug:
                 // The subject joins the localized bug text with the app name, version and device
                 // details, taking the form "<bug text> <app> <version> on <manufacturer> <model>
                 // running Android <release>".
                 StringBuilder subject = new StringBuilder(getString(R.string.bug_found));
                subject.append(" Sonnet ")
                        .append("1.9.3")
                        .append(" on " + Build.MANUFACTURER + " " + Build.MODEL + " running Android " + Build.VERSION.RELEASE);

                sendEmail("support@podcasts.example", subject.toString());

                break;
            case R.id.delete_account:
                openDeleteAccount();
                break;
            case R.id.advanced:
                openAdvancedSettings();
                break;
        }
    }

    public void openEditProfile(){
        Intent intent = new Intent(requireActivity(), EditProfileActivity.class);
        startActivity(intent);
    }

    private void openAdvancedSettings() {
        Intent intent = new Intent(getActivity(), AdvancedProfileSettingsActivity.class);
        startActivity(intent);
    }

    private void openDeleteAccount() {
        Intent intent = new Intent(requireActivity(), DeleteAccountActivity.class);
        startActivity(intent);
    }

    /**
     * The static enabled flag alternates: true stores dark mode 1 and clears the flag, while false
     * stores mode 2 and sets it. Each tap therefore switches to the other mode. The relaunch is
     * posted to a Handler, so it runs after this click callback returns.
     */
    public void toggleTheme(){
        if(PreferenceManager.enabled){
            PreferenceManager.setThemeMode(1);
            new Handler().post(new Runnable() {
                public void run() {
                    // Relaunches with the activity's own intent, marked with a "fragment" extra of
                    // "theme" and flags that clear the activities above it and skip animation.
                    Intent mIntent = requireActivity().getIntent();
                    mIntent.putExtra("fragment", "theme");
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // overridePendingTransition(0, 0) is called both before and after finish so
                    // that neither the closing nor the opening of the activity animates.
                    requireActivity().overridePendingTransition(0, 0);
                    requireActivity().finish();
                    requireActivity().overridePendingTransition(0, 0);
                    startActivity(mIntent);
                }
            });
            PreferenceManager.enabled = false;
        }else{
            PreferenceManager.setThemeMode(2);
            new Handler().post(new Runnable() {
                public void run() {
                    Intent mIntent = requireActivity().getIntent();
                    mIntent.putExtra("fragment", "theme");
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    requireActivity().overridePendingTransition(0, 0);
                    requireActivity().finish();
                    requireActivity().overridePendingTransition(0, 0);
                    startActivity(mIntent);
                }
            });
            PreferenceManager.enabled = true;
        }

    }

    public void openTopChart(){
        Intent intent = new Intent(requireActivity(), TopChatLocation.class);
        startActivity(intent);
    }

    /**
     * ACTION_SENDTO with a bare "mailto:" URI limits matches to email apps. A null subject is
     * simply left out. If no app resolves the intent, nothing is started and nothing is shown.
     */
    public void sendEmail(String address, String subject){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});

        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "Send Email"));
        }
    }

    /**
     * Passes the URL to whatever app handles ACTION_VIEW for it.
     */
    public void openUrl(@NonNull String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

}
