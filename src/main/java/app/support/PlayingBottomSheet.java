/*
 * Shows a bottom sheet with an episode's title, its HTML description and a play button that opens
 * PlayingActivity. The constructor builds the play list as a window around the chosen episode,
 * holding up to five episodes before it and up to four after, and passes the chosen episode's
 * index within that window. setupSheet fills in and themes the sheet, and onPlayClicked starts
 * playback, logs an analytics event and dismisses.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenverix.app.R;
import com.zenverix.app.ui.activity.PlayingActivity;
import com.zenverix.app.utils.PreferenceManager;

import com.zenverix.app.model.Episode;

import java.util.ArrayList;

public class PlayingBottomSheet {
    /**
     * Set to null by dismiss; a later show fails inside its try and is silently ignored.
     */
    private BottomSheetDialog dialog = null;
    /**
     * Assigned in setupSheet and used by onPlayClicked to log the play event.
     */
    private FirebaseAnalytics analytics;

    public PlayingBottomSheet(Context context, ArrayList<Episode> episodeArrayList, int position) {
        this.dialog = new BottomSheetDialog(context);
        //creating array list for prepare intent

        ArrayList<Episode> intentEpisodeList=new ArrayList<>();

        int start;
        // Example: position 7 gives start 2, so episodes 2 through 7 are copied and selectedIndex
        // counts up to 6.
        if(position>=5){
            start=position-5;

        }else{
            start=0;
        }
        int selectedIndex=0;
        for(int i=start;i<=position;i++){
            intentEpisodeList.add(episodeArrayList.get(i));
            selectedIndex++;
        }
        // After this, selectedIndex is position minus start, the selected episode's index in the window. In
        // the example above that is 5.
        selectedIndex--;
        // Adds at most four episodes after the selected one: with position 7 and twenty episodes,
        // indices 8 to 11. Near the end of the list it adds fewer.
        for(int i=position+1;i<episodeArrayList.size();i++){
            if(i<position+5){
                intentEpisodeList.add(episodeArrayList.get(i));
            }

        }
        Intent intent = PlayingActivity.createIntent(context, intentEpisodeList, selectedIndex);

        // The title and description shown come from the full list at position, the same episode as
        // selectedIndex in the window.
        setupSheet(context,episodeArrayList.get(position).getTitle(),episodeArrayList.get(position).getDescription(), intent);
    }
    private void setupSheet(Context context, String name, String desc, Intent intent){
        analytics = FirebaseAnalytics.getInstance(context);
        // Inflated with no parent; setContentView places it in the dialog, which findViewById then
        // searches.
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_dialog, null);
        dialog.setContentView(view);
        ConstraintLayout backgroundLayout = dialog.findViewById(R.id.bottom_background);
        TextView nameText = dialog.findViewById(R.id.textView43);
        nameText.setText(name);
        TextView descText = dialog.findViewById(R.id.textView51);
        // FROM_HTML_MODE_LEGACY is used on N and later; older versions fall back to the
        // one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descText.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY));
        } else {
            descText.setText(Html.fromHtml(desc));
        }
        // Makes links in the description tappable.
        descText.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView imageView = dialog.findViewById(R.id.imageView25);
        // Theme mode 1 selects the dark background, white text, a yellow play icon and yellow
        // links; any other value gets the light set.
        if(PreferenceManager.getThemeMode()==1){
            backgroundLayout.setBackgroundResource(R.drawable.bottom_dark_drawble);
            nameText.setTextColor(ContextCompat.getColor(context,R.color.white));
            descText.setTextColor(ContextCompat.getColor(context,R.color.white));
            imageView.setImageResource(R.drawable.ic_yellow_play);
            descText.setLinkTextColor(ContextCompat.getColor(context,R.color.yellow));
        }else{
            backgroundLayout.setBackgroundResource(R.drawable.bottom_background);
            nameText.setTextColor(ContextCompat.getColor(context,R.color.dark));
            descText.setTextColor(ContextCompat.getColor(context,R.color.dark));
            imageView.setImageResource(R.drawable.ic_paly_button);
            descText.setLinkTextColor(ContextCompat.getColor(context,R.color.edit));
        }
        // The intent is built once in the constructor and reused on every tap.
        imageView.setOnClickListener(clicked -> {
            onPlayClicked(context, intent, name,clicked);

        });

    }

    private void onPlayClicked(Context context, Intent intent, String name, View clicked) {
        context.startActivity(intent);

        Bundle bundle = new Bundle();
        bundle.putString("playItem", name);
        // The event carries the episode title under the key playItem.
        analytics.logEvent("playingNow", bundle);
        // Dismissed after the activity starts, which also clears the dialog reference.
        dismiss();

    }


    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            // silent
        }
    }

    public void show() {
        try {
            dialog.show();
        } catch (Exception e) {
            // silent
        }
    }
}
