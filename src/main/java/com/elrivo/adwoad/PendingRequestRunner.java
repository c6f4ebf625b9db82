/*
 * Trims the ad cache directory to a maximum file count, then replays ad loads recorded in leftover
 * ".tmp" files there, using the Context given at construction. When the directory is missing, it
 * is only created.
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

final class PendingRequestRunner implements Runnable {
    private final Context context;

    PendingRequestRunner(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        File cacheDir = new File(AdConstants.cacheDir);
        if (cacheDir.exists()) {
            File[] files = cacheDir.listFiles(new TmpFileFilter(this));
            // Keep only the newest entries, deleting the surplus after sorting
            if (files.length > AdConstants.maxCacheFiles) {
                Arrays.sort(files, new FileTimeComparator());
                int excess = files.length - AdConstants.maxCacheFiles;
                for (int i = 0; i < excess; i++) {
                    AdFileUtils.deleteFile(files[i]);
                }
            }
            // Resume requests recorded in leftover .tmp files
            for (File file : cacheDir.listFiles()) {
                if (file.getAbsolutePath().endsWith(".tmp")) {
                    String record = AdFileUtils.readPendingRecord(this.context, file.getAbsolutePath());
                    if (record != null) {
                        try {
                            Log.e("Adwo", "Unfinished Url-->" + record);
                            // A record has six fields joined by ",,,". For example,
                            // "a,,,1,,,3,,,0,,,b,,,0" gives downloadFile("a", context, true, 3, false,
                            // "b", 0).
                            String[] fields = record.split(",,,");
                            AdFileUtils.downloadFile(fields[0], this.context, !"0".equals(fields[1]), Integer.parseInt(fields[2]), !"0".equals(fields[3]), fields[4], !"0".equals(fields[5]) ? Short.parseShort(fields[5]) : (short) 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return;
        }
        // This is reached only on the first run, so there is nothing to trim or replay yet.
        cacheDir.mkdirs();
    }
}
