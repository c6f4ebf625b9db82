package com.elrivo.adwoad;

import android.content.Context;

final class DownloadTask implements Runnable {
    private final String url;
    private final Context context;

    DownloadTask(DownloadConfirmListener listener, String url,
            Context context) {
        this.url = url;
        this.context = context;
    }

    public void run() {
        // Only url and context vary. The remaining download arguments are fixed for every task.
        AdFileUtils.downloadFile(this.url, context, true, -1, false,
                context.getPackageName(), (short) 1);
    }
}
