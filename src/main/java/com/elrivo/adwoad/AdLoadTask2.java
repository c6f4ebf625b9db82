/*
 * Requests ads for AdDisplay.desiredAdForm in the background and hands them to an AdDisplay on the
 * UI thread. Outside the ADWO_FS_ENTRY form only the first ad is used: it becomes currentAd and
 * leads to a resource check, or, if it carries an error, it is reported and cleared.
 */
package com.elrivo.adwoad;

import android.os.AsyncTask;

import java.util.ArrayList;

final class AdLoadTask2
        extends AsyncTask {

    private AdDisplay display;

    protected final void onPostExecute(Object result) {
        ArrayList ads = (ArrayList) result;
        if (ads != null && ads.size() > 0) {
            if (AdDisplay.desiredAdForm != AdDisplay.ADWO_FS_ENTRY) {
                display.currentAd = (AdInfo) ads.get(0);
                if (display.currentAd.error == null) {
                    if (display.adListener != null)
                        display.adListener.onReceiveAd();
                    display.checkAdResources();
                } else {
                    if (display.adListener != null)
                        display.adListener.onFailedToReceiveAd(display.currentAd.error);
                    display.currentAd = null;
                }
            } else {
                // The entry form saves the whole list, but only when its first ad has no error.
                if (((AdInfo) ads.get(0)).error == null)
                    display.saveEntryAds(ads);
            }
        } else if (display.adListener != null) {
            // A null or empty result is reported as error 30.
            ErrorCode errorCode = new ErrorCode(30, "OTHER_ERROR_INTERNET");
            display.adListener.onFailedToReceiveAd(errorCode);
        }
    }

    AdLoadTask2(AdDisplay disp) {
        super();
        display = disp;
    }

    protected final Object doInBackground(Object params[]) {
        return AdConstants.requestAds(display.context, AdDisplay.desiredAdForm);
    }
}
