package com.elrivo.adwoad;

import android.content.Context;
import android.webkit.WebView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Equality and hashCode depend on adId alone.
 */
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
  /**
   * WebView is not Serializable, so serializing an instance throws unless webView is null.
   */
  WebView webView = null;

  AdInfo() {
    this.expired = false;
    this.loaded = false;
  }

  final void setListener(FullScreenAdListener paramFullScreenAdListener) {
  }

  /**
   * The WebView is built on the calling thread before the worker starts, since WebView must be
   * created on a Looper thread.
   */
  final void loadAd(Context paramContext) {
    if (this.useWebView != 0)
    {
      this.webView = new WebView(paramContext);
    }

    // Each call starts a fresh thread and replaces any earlier webView.
    new Thread(new AdLoadTask(this, paramContext)).start();
  }

  final void preloadAd(Context paramContext) {
    if (this.preloadWebView != 0)
    {
      this.webView = new WebView(paramContext);
    }

    new Thread(new AdPreloadTask(this, paramContext)).start();
  }

  public final boolean equals(Object paramObject) {
    if ((paramObject instanceof AdInfo)) {
      AdInfo localAdInfo = (AdInfo)paramObject;

      if ((this.adId != null) && (localAdInfo.adId != null) && (this.adId.equals(localAdInfo.adId)))
      {
        return true;
      }
      return false;
    }

    return false;
  }

  public final int hashCode() {
    // Null adId hashes to 0.
    return this.adId != null ? this.adId.hashCode() : 0;
  }
}
