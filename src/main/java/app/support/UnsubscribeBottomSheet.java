/*
 * A confirmation bottom sheet themed by the stored theme mode. Tapping confirm dismisses the sheet
 * and then calls the callback's onConfirm.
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

public class UnsubscribeBottomSheet {
    /**
     * Cleared by dismiss, so later dismiss calls do nothing and a later show fails silently.
     */
    private BottomSheetDialog dialog = null;

    public UnsubscribeBottomSheet(Context context,Callback callback) {
        this.dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.unsubscribe_bottom_sheet, null);
        dialog.setContentView(view);
        View background = view.findViewById(R.id.bottom_background);
        TextView title = view.findViewById(R.id.title);
        TextView desc = view.findViewById(R.id.desc);
        TextView confirm = view.findViewById(R.id.confirm);
        // Mode 1 selects the dark background with white text; any other value gets the light
        // background with dark text.
        if(PreferenceManager.getThemeMode()== 1){
            background.setBackgroundResource(R.drawable.bottom_dark_drawble);
            title.setTextColor(ContextCompat.getColor(context,R.color.white));
            desc.setTextColor(ContextCompat.getColor(context,R.color.white));

        }else{
            background.setBackgroundResource(R.drawable.bottom_background);
            title.setTextColor(ContextCompat.getColor(context,R.color.dark));
            desc.setTextColor(ContextCompat.getColor(context,R.color.dark));


        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the callback runs, so the sheet is already closed when
                // onConfirm runs.
                dismiss();
                callback.onConfirm();
            }
        });
    }
    /**
     * Implemented by the caller to act once the user confirms.
     */
    public interface Callback{

        void onConfirm();
    }


    /**
     * Exceptions from dismissing are swallowed, and the reference is cleared only when dismiss
     * returns normally.
     */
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

    /**
     * Any exception from show, including the one thrown after dismiss has cleared the dialog, is
     * swallowed.
     */
    public void show() {
        try {
            dialog.show();
        } catch (Exception e) {
            // silent
        }
    }
}
