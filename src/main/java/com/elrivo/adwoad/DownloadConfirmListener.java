package com.elrivo.adwoad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Listener for confirming a file download. Kicks off a background thread to
 * download the file.
 */
final class DownloadConfirmListener implements OnClickListener {
    private final String url;
    private final Context context;

    DownloadConfirmListener(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each click starts its own thread, which keeps the download off the UI thread.
        Thread downloadThread = new Thread(new DownloadTask(this, url, context));
        downloadThread.start();
    }
}
