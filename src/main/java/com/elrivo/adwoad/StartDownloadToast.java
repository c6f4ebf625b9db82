package com.elrivo.adwoad;

import android.app.Activity;
import android.widget.Toast;

/**
 * Toast that shows when a file download starts
 */
final class StartDownloadToast implements Runnable {
  private final Activity activity;
  private final String fileName;
  private final String saveDir;

  StartDownloadToast(Activity activity, String fileName, String saveDir) {
    this.activity = activity;
    this.fileName = fileName;
    this.saveDir = saveDir;
  }

  /**
   * Toast.makeText needs a thread with a Looper, so post this to the UI thread rather than running
   * it directly.
   */
  public final void run() {
    Toast.makeText(activity, "开始下载\n" + fileName + "\n至目录" + saveDir,
        Toast.LENGTH_LONG).show();
  }
}
