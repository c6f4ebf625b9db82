package com.elrivo.adwoad;

import android.app.Activity;
import android.widget.Toast;

/**
 * Toast that shows a downloaded file and its directory.
 */
final class DownloadToast implements Runnable {
    private final Activity activity;
    private final String fileName;
    private final String saveDir;

    DownloadToast(Activity activity, String fileName, String saveDir) {
        this.activity = activity;
        this.fileName = fileName;
        this.saveDir = saveDir;
    }

    /**
     * Must run on a Looper thread. The text puts the file name and the target directory on
     * separate lines.
     */
    public final void run() {
        Toast.makeText(activity,
                "下载\n" + fileName + "\n至目录:" + saveDir, Toast.LENGTH_LONG)
                .show();
    }
}
