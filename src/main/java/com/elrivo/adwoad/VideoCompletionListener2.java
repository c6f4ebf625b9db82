/*
 * Runs when video playback finishes. It dismisses the dialog if there is one, then calls the
 * page's adwoDoPlayVideoComplete JavaScript function in the web view. A failing loadUrl call is
 * only logged.
 */
package com.elrivo.adwoad;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.webkit.WebView;

final class VideoCompletionListener2
        implements android.media.MediaPlayer.OnCompletionListener {

    private final Dialog dialog;
    private final WebView webView;

    VideoCompletionListener2( AdBrowserHolder holder, Dialog dialog, WebView webView) {

        this.dialog = dialog;
        this.webView = webView;
    }

    public final void onCompletion(MediaPlayer mediaplayer) {

        if (dialog != null)
            dialog.dismiss();

        try {

            webView.loadUrl("javascript:adwoDoPlayVideoComplete();");
            return;

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
