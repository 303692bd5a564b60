/*
 * Progress dialog with its own style and layout that shows the localized loading text and cannot
 * be cancelled. The text is read in the constructor because the view that shows it only exists
 * once onCreate runs, when the dialog is first shown.
 */
package app.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.zenverix.app.R;

public class LoadingDialog extends ProgressDialog {
    private TextView messageView;
    String message;


    public LoadingDialog(Context context) {

        super(context, R.style.CustomAlertDialogStyle);
        message = context.getString(R.string.loading);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This replaces ProgressDialog's default content, so dialog_loading must contain the
        // progressMessage view.
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        messageView = findViewById(R.id.progressMessage);
        messageView.setText(message);
    }


}
