package com.elrivo.adwoad;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;

/**
 * Listener for when an error occurs playing video.
 */
final class VideoErrorListener implements OnErrorListener {
  private final Dialog dialog;

  VideoErrorListener(AdWebViewClient host, Dialog dialog) {
    this.dialog = dialog;
  }

  public boolean onError(MediaPlayer player, int what, int extra) {
    if (dialog != null) {
      dialog.dismiss();
    }
    // Returning true marks the error handled, so MediaPlayer does not also call the completion
    // listener.
    return true;
  }
}
