package com.elrivo.adwoad;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.webkit.WebView;

/**
 * Listener for when a video completes.
 */
final class VideoCompletionListener implements OnCompletionListener {
  private final Dialog dialog;
  private final WebView webView;

  VideoCompletionListener(AdWebViewClient host, Dialog dialog,
      WebView webView) {
    this.dialog = dialog;
    this.webView = webView;
  }

  /**
   * The dialog is dismissed first, so it closes even if the page notification below fails.
   */
  public void onCompletion(MediaPlayer player) {
    if (dialog != null) {
      dialog.dismiss();
    }

    try {
      // A failing call is only logged and does not propagate to the player.
      webView.loadUrl("javascript:adwoDoPlayVideoComplete();");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
