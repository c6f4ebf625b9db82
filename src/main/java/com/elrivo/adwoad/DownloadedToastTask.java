/*
 * Shows a long toast with the given message, followed by wording for a file already saved under
 * AdConstants.downloadDir; only the context and message are kept.
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.widget.Toast;

final class DownloadedToastTask implements Runnable
{
  private final Context context;
  private final String message;

  DownloadedToastTask(AdRequest paramAdRequest, Context paramContext, String paramString)
  {
    this.context = paramContext;
    this.message = paramString;
  }

  public final void run() {
    Toast.makeText(this.context, new StringBuilder(String.valueOf(this.message)).append("\n已经被下载到:").append(AdConstants.downloadDir).append(" 目录下。").toString(), Toast.LENGTH_LONG).show();
  }
}
