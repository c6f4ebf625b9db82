package com.elrivo.adwoad;

/**
 * Save completion callback.
 */
final class ImageSaveCallback implements Runnable {
  private ImageSaveTask task;

  ImageSaveCallback(ImageSaveTask task) {
    this.task = task;
  }

  /**
   * Runs on the UI thread through post, after saveImage has returned.
   */
  public void run() {
    task.adHost.webView.loadUrl("javascript:adwoSaveToAlbumComplete();");
  }
}
