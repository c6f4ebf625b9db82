/*
 * Holds one ad's server fields, its lists of tracking URLs and its load state, and starts its
 * loading. loadAd and preloadAd may first attach a fresh WebView, depending on a flag, and then
 * hand this object and the context to a task run on a new thread. Equality and hashing rest on
 * adId alone.
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.webkit.WebView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

final class AdInfo
  implements Serializable
{
  private static final long serialVersionUID = 4230721171425262662L;
  byte adType;
  byte renderMode;
  byte slotType;
  String adId;
  String adTitle;
  String templateId;
  String adContent;
  String creativeId;
  int adStatus = -1;

  String adUrl = null;

  List clickUrls = new ArrayList();

  List impressionUrls = new ArrayList();

  List downloadUrls = new ArrayList();

  List trackingUrls = new ArrayList();

  String landingPage;
  int duration;
  byte layoutType = 0;
  byte useWebView = 0;
  byte preloadWebView = 0;

  int retryCount = 0;
  boolean loaded;
  boolean expired;
  short priority = 0;

  /**
   * When the server last changed the ad's resources, "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss".
   */
  String updateTime = null;
  /**
   * Keys that mark the ad as matched when one of them is among the stored entries.
   */
  List matchKeys = new ArrayList();

  ErrorCode error = null;
  WebView webView = null;

  AdInfo() {
    this.expired = false;
    this.loaded = false;
  }

  final void setListener(FullScreenAdListener listener) {
  }

  final void loadAd(Context context) {
    // Any nonzero value counts as on, and the WebView is built on the calling thread before the
    // task's thread starts.
    if (this.useWebView != 0)
    {
      this.webView = new WebView(context);
    }

    new Thread(new AdLoadTask(this, context)).start();
  }

  final void preloadAd(Context context) {
    if (this.preloadWebView != 0)
    {
      this.webView = new WebView(context);
    }

    new Thread(new AdPreloadTask(this, context)).start();
  }

  public final boolean equals(Object obj) {
    if ((obj instanceof AdInfo)) {
      AdInfo other = (AdInfo)obj;

      // An ad whose adId is null equals no object, not even itself, while two ads with the same
      // non-null adId are equal whatever their other fields hold.
      if ((this.adId != null) && (other.adId != null) && (this.adId.equals(other.adId)))
      {
        return true;
      }
      return false;
    }

    return false;
  }

  public final int hashCode() {
    return this.adId != null ? this.adId.hashCode() : 0;
  }
}
