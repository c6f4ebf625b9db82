package com.elrivo.adwoad;

import android.app.Activity;

/**
 * Task for saving an image on a background thread.
 */
final class ImageSaveTask implements Runnable {
  final AdWebViewClient adHost;
  private final String imageUrl;

  ImageSaveTask(AdWebViewClient adHost, String imageUrl) {
    this.adHost = adHost;
    this.imageUrl = imageUrl;
  }

  /**
   * Runs off the UI thread. The cast requires the web view to have been created with an Activity
   * context.
   */
  public void run() {
    AdFileUtils.saveImage(imageUrl, 
    		    (Activity)this.adHost.webView.getContext(), AdConstants.imageDir);
    // Run the completion function in the UI thread
    try {
      // WebView calls must run on the UI thread, hence the post.
      adHost.webView.post(new ImageSaveCallback(this));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
