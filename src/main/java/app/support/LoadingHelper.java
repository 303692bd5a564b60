/*
 * Wraps one non-cancellable LoadingDialog that can be shown and then dismissed once. dismissDialog
 * sets the field to null, so a later showDialog fails inside its try block and shows nothing.
 * Exceptions from both calls are ignored.
 */
package app.support;

import android.content.Context;

public class LoadingHelper {

    private LoadingDialog dialog = null;

    public LoadingHelper(Context context) {

        dialog = new LoadingDialog(context);
        dialog.setCancelable(false);
    }

    public void dismissDialog() {

        try {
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
