/*
 * Runs AdFileUtils.downloadResources on the first two params in the background. When caching, it
 * also writes the AdInfo from params[3] as object.temp into the folder built from params[1] and
 * params[2]. It then reports nothing. When not caching, onPostExecute reports success only if the
 * index.html named by url exists. Otherwise it reports error 36 and deletes the directory.
 */
package com.elrivo.adwoad;

import android.os.AsyncTask;

import java.io.File;

final class AdResourceDownloadTask
        extends AsyncTask {

    private AdDisplay display;
    private final boolean cacheLocally;
    private final String url;
    private final String directory;

    AdResourceDownloadTask(AdDisplay disp, boolean cacheLocally, String url, String directory) {
        super();
        display = disp;
        this.cacheLocally = cacheLocally;
        this.url = url;
        this.directory = directory;
    }

    protected final void onPostExecute(Object result) {
        if (!cacheLocally) {
            if (result != null) {
                if (!(new File(url.substring(7, url.indexOf("index.html") + "index.html".length()))).exists()) {
                    if (display.adListener != null) {
                        ErrorCode errorCode = new ErrorCode(36, "OTHER_ERROR_DOWNLOADING_AD_RESOURCES");
                        display.adListener.onFailedToReceiveAd(errorCode);
                    }
                    AdFileUtils.deleteFile(new File(directory));
                } else if (display.adListener != null)
                    display.adListener.onLoadAdComplete();
            } else if (display.adListener != null) {
                ErrorCode errorCode = new ErrorCode(36, "OTHER_ERROR_DOWNLOADING_AD_RESOURCES");
                display.adListener.onFailedToReceiveAd(errorCode);
            }
        }
    }

    protected final Object doInBackground(Object params[]) {

        // A null result means the download failed, and the non-caching path reports it as error
        // 36.
        String folder = AdFileUtils.downloadResources((String) params[0], (String) params[1]);
        if (cacheLocally) {
            AdInfo info = (AdInfo) params[3];
            String adDir = (new StringBuilder(String.valueOf((String) params[1]))).append((String) params[2]).append(File.separator).toString();
            File file;
            if (!(file = new File(adDir)).exists())
                file.mkdirs();
            // Width and height go into the query in density-independent units, so 1080 pixels at
            // density 3.0 gives w=360.0.
            info.adId = (new StringBuilder("file://")).append(adDir).append("index.html?w=").append((float) display.displayMetrics.widthPixels / display.displayMetrics.density).append("&h=").append((float) display.displayMetrics.heightPixels / display.displayMetrics.density).append("&forceconfirm=").append(info.retryCount).toString();
            AdFileUtils.saveAdObject(info, (new StringBuilder(String.valueOf(adDir))).append("object.temp").toString());
        }
        return folder;
    }
}
