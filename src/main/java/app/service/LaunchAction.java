package app.service;

import android.content.DialogInterface;

/** A dialog button action: clicking it starts what start() starts and closes the dialog. */
abstract class LaunchAction implements DialogInterface.OnClickListener {
  public abstract void start();

  @Override
  public void onClick(DialogInterface dialog, int which) {
    start();
    dialog.dismiss();
  }
}
