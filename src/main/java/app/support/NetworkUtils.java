/*
 * Reports whether an active network is connected, and shows a one-button message dialog that can
 * only be closed with its Ok button.
 */
package app.support;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

public class NetworkUtils {
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both end up returning false.
        NetworkInfo netInfo = (cm != null) ? cm.getActiveNetworkInfo() : null;
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * The message is a string resource id; setCancelable(false) ignores back presses and outside
     * taps, so Ok is the only way to close the dialog.
     */
    public static synchronized void showMessageDialog(Context context, int id) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(id)
                .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
