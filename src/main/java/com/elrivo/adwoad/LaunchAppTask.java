/*
 * Starts the launch activity of the named package when run; a null name, or a package for which
 * PackageManager gives no launch intent, makes run do nothing.
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

final class LaunchAppTask implements Runnable
{
  private final Context context;
  private final String packageName;

  LaunchAppTask(AdRequest paramAdRequest, Context paramContext, String paramString)
  {
    this.context = paramContext;
    this.packageName = paramString;
  }

  public final void run() {
    PackageManager localPackageManager = this.context.getPackageManager();
    Intent localIntent = null;
    if (this.packageName != null)
      localIntent = localPackageManager.getLaunchIntentForPackage(this.packageName);
    if (localIntent != null)
    {
      // The stored context is used as given, and no intent flags are added.
      this.context.startActivity(localIntent);
    }
  }
}
