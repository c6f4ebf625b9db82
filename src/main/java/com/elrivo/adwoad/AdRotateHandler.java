package com.elrivo.adwoad;

import android.os.Handler;
import android.os.Message;

/**
 * Ad rotation handler.
 */
final class AdRotateHandler extends Handler {
  private AdDisplay adDisplay;

  /**
   * Creates a new AdRotateHandler.
   * 
   * @param adDisplay
   *            The display that contains the ad
   */
  AdRotateHandler(AdDisplay adDisplay) {
    this.adDisplay = adDisplay;
  }

  @Override
  public void handleMessage(Message msg) {
    // The ad only advances while the display is visible and focused; otherwise the reschedule
    // below still keeps the timer running.
    if (adDisplay.hasWindowFocus() && adDisplay.isShown()) {
      // Find the current ad and replace it with the next one
      AdInfo currentAd = null;
      if (adDisplay.webView != null) {
        currentAd = adDisplay.webView.getAdConfig();
      }
      AdInfo nextAd;
      if (currentAd != null) {
        // indexOf relies on AdInfo equality. An ad not in the list gives -1, so -1 + 1 = 0 and the
        // first ad is shown next.
        int curIndex = adDisplay.adList.indexOf(currentAd);
        // Stop once the last ad is shown
        if (curIndex + 1 == adDisplay.adList.size()) {
          // Returning here also skips the reschedule below, so rotation ends for good after the
          // last ad.
          return;
        }
        nextAd = (AdInfo) adDisplay.adList.get(curIndex + 1);
      } else {
        // Requires ads to be non-empty when no ad view is showing.
        nextAd = (AdInfo) adDisplay.adList.get(0);
      }

      // The old view is removed before the new one is added, so only one ad view sits in the
      // display.
      adDisplay.removeView(adDisplay.webView);

      // Create a new ad
      adDisplay.webView = new AdWebView(adDisplay.context, nextAd);
      adDisplay.webView.loadUrl(nextAd.adId);
      // Add the ad to the view
      adDisplay.addView(adDisplay.webView, adDisplay.adLayoutParams);
    }

    // Schedule the next rotate only if it's a multiple slot ad
    if (adDisplay.adList.size() > 1) {
      adDisplay.mHandler.sendEmptyMessageDelayed(0, 3000); // Delay 3 sec
    }
  }
}
