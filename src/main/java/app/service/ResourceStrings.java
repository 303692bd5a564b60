package app.service;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.R;
import com.google.android.gms.common.internal.Preconditions;

/** Looks up string resources by name in the package that owns a known resource. */
public class ResourceStrings {
  private final Resources resources;
  private final String packageName;

  public ResourceStrings(Context context) {
    Preconditions.checkNotNull(context);
    resources = context.getResources();
    // Lookups use the package that owns R.string.common_google_play_services_unknown_issue, which need not be the context's own
    // package.
    packageName = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
  }

  public String getString(String resourceName) {
    int resourceId = resources.getIdentifier(resourceName, "string", packageName);
    // getIdentifier returns 0 for an unknown name, and that maps to null.
    return resourceId == 0 ? null : resources.getString(resourceId);
  }
}
