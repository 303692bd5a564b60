/*
 * Starts an activity for a result when start() is called, holding the intent, calling activity and
 * request code until then.
 */
package app.service;

import android.app.Activity;
import android.content.Intent;

final class ActivityLauncher extends LaunchAction {
  private final Intent intent;
  private final Activity activity;
  private final int requestCode;

  ActivityLauncher(final Intent intent, final Activity activity, final int requestCode) {
    this.intent = intent;
    this.activity = activity;
    this.requestCode = requestCode;
  }

  @Override
  public final void start() {
    // A null intent makes start() do nothing; requestCode comes back to the activity with the
    // result.
    if (intent != null) {
      activity.startActivityForResult(intent, requestCode);
    }
  }
}
