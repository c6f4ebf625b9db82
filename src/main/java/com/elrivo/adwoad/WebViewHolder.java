package com.elrivo.adwoad;

/**
 * Holds the ad web view.
 */
final class WebViewHolder implements AdwoJsInterface {
  final AdWebView webView;

  WebViewHolder(AdWebView webView) {
    // Implements AdwoJsInterface and only stores the given view.
    this.webView = webView;
  }

}
