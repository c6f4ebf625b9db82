/*
 * Shows a long toast with the given message, followed by a line naming AdConstants.downloadDir as
 * the directory the file goes to; the AdRequest argument is not kept.
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.widget.Toast;

final class DownloadToastTask implements Runnable
{
  private final Context context;
  private final String message;

  DownloadToastTask(AdRequest paramAdRequest, Context paramContext, String paramString)
  {
    this.context = paramContext;
    this.message = paramString;
  }

  public final void run() {
    Toast.makeText(this.context, new StringBuilder(String.valueOf(this.message)).append("\n被下载到:").append(AdConstants.downloadDir).append(" 目录下。").toString(), Toast.LENGTH_LONG).show();
  }
}
