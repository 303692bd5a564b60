/*
 * Shows a bottom sheet for deleting one offline episode, themed dark or light by theme mode in the
 * same way as the other sheets. The constructor builds the dialog and a click handler that holds
 * on to the given context and episode. Tapping the delete icon asks OfflineDownloader to remove
 * that episode's download and then closes the sheet. Exceptions from showing or dismissing are
 * ignored without being logged.
 */
package app.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import app.data.OfflineEpisode;

public class DeleteBottomSheet {

    private BottomSheetDialog dialog = null;

    public DeleteBottomSheet(final Context context, final OfflineEpisode episode) {


        dialog = new BottomSheetDialog(context);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.delete_bottom_sheet_dialog, null);
        dialog.setContentView(viewDialog);

        View bottom_background = viewDialog.findViewById(R.id.bottom_background);
        // tvFeedback and tv_delete_warning both look up R.id.tv_delete_warning, so the two names
        // refer to one view.
        TextView tvFeedback = viewDialog.findViewById(R.id.tv_delete_warning);
        TextView delete_title = viewDialog.findViewById(R.id.delete_title);
        TextView tv_delete_warning = viewDialog.findViewById(R.id.tv_delete_warning);

        ImageView delete = viewDialog.findViewById(R.id.delete);

        if (PreferenceManager.getThemeMode() == 1) {
            bottom_background.setBackgroundResource(R.drawable.bottom_dark_drawble);
            tvFeedback.setTextColor(ContextCompat.getColor(context,R.color.white));
            delete_title.setTextColor(ContextCompat.getColor(context,R.color.white));
            tv_delete_warning.setTextColor(ContextCompat.getColor(context,R.color.white));

        } else {
            bottom_background.setBackgroundResource(R.drawable.bottom_background);
            tvFeedback.setTextColor(ContextCompat.getColor(context,R.color.dark));
            delete_title.setTextColor(ContextCompat.getColor(context,R.color.dark));
            tv_delete_warning.setTextColor(ContextCompat.getColor(context,R.color.dark));
        }


        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The downloader instance is fetched with the tapped view's context, while
                // removeDownload gets the constructor's context. The download is removed before
                // the sheet closes.
                OfflineDownloader.getInstance(view.getContext()).removeDownload(context, episode);
                DeleteBottomSheet.this.dismissDialog();

            }
        });
    }

    public void dismissDialog() {

        try {
            // After the first dismiss the field is null, so a second dismiss does nothing, and a
            // later show fails inside its try block.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {

        }
    }

    public void showDialog() {

        try {
            dialog.show();

        } catch (Exception e) {

        }
    }


}
