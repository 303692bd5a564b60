/*
 * Shows a bottom-sheet dialog with a title, a description and a confirm button, styled dark or
 * light by PreferenceManager.getThemeMode(). The dialog and its click handler are built once, in
 * the constructor. Pressing confirm closes the sheet and then calls the listener's onConfirm.
 * dismissDialog sets the dialog field to null, so the same instance cannot be shown again; a later
 * showDialog only prints the exception from the null dialog.
 */
package app.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

public class AutoPlayBottomSheet {

    private Listener listener;

    private BottomSheetDialog dialog = null;

    public AutoPlayBottomSheet(Context context, Listener listener) {

        this.listener = listener;
        dialog = new BottomSheetDialog(context);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.autoplay_bottom_sheet, null);
        dialog.setContentView(viewDialog);

        View bottom_background = viewDialog.findViewById(R.id.bottom_background);
        TextView title = viewDialog.findViewById(R.id.title);
        TextView desc = viewDialog.findViewById(R.id.desc);
        TextView confirm = viewDialog.findViewById(R.id.confirm);


        // Theme mode 1 gives the dark background with white text. Any other value gives the light
        // background with dark text.
        if (PreferenceManager.getThemeMode() == 1) {
            bottom_background.setBackgroundResource(R.drawable.bottom_dark_drawble);
            title.setTextColor(ContextCompat.getColor(context,R.color.white));
            desc.setTextColor(ContextCompat.getColor(context,R.color.white));
        } else {
            bottom_background.setBackgroundResource(R.drawable.bottom_background);
            title.setTextColor(ContextCompat.getColor(context,R.color.dark));
            desc.setTextColor(ContextCompat.getColor(context,R.color.dark));
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed before the listener runs, so it is already closed
                // whatever onConfirm does.
                dismissDialog();
                AutoPlayBottomSheet.this.listener.onConfirm();
            }
        });
    }

    public void dismissDialog() {

        try {
            // Setting the field to null makes repeated dismiss calls do nothing.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog() {

        try {
            // Any exception from show is printed and swallowed.
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Listener {
        void onConfirm();
    }
}
