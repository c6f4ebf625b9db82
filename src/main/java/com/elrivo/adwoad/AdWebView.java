/*
 * Configures a WebView for showing ad pages: a transparent, non-zooming view with JavaScript and
 * cookies, optional app cache, and, from API 17, an "adwo" bridge object. A static initializer
 * looks up the layer-type API by reflection once, and each constructor uses it to switch the view
 * to software rendering when the platform has that API. Static helpers act on a given view:
 * stopping its recorder, closing its expanded dialog, and, in onAdShown, telling the page its
 * orientation and updating in-memory, daily and per-ad show counts. The back key asks the parent
 * AdDisplay to dismiss.
 */
package com.elrivo.adwoad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

final class AdWebView extends WebView {
    /**
     * Delay in milliseconds between audio-power messages; AudioPowerHandler reposts itself with
     * this delay while recorder is set.
     */
    int audioPollInterval = 50;
    AdInfo adConfig;
    ExpandDialog dialog;
    int orientation;
    ProgressBar progressBar;
    /**
     * While non-null, AudioPowerHandler keeps polling it; stopRecording stops it and sets it to
     * null, which ends that polling loop.
     */
    VoiceRecorder recorder;
    ExpandedContentView expandedView = null;
    Handler handler = new AudioPowerHandler(this);
    StringTokenizer tokenizer = null;
    /**
     * Both stay null where the platform lacks the layer API, and enableSoftwareLayer then does
     * nothing.
     */
    private static Field layerTypeSoftwareField = null;
    private static Method layerTypeMethod = null;

    static {
        try {
            // getMethods includes inherited public methods; the first one named setLayerType is
            // taken without checking its parameter types.
            Method[] methods = WebView.class.getMethods();
            int length = methods.length;
            for (int i = 0; i < length; i++) {
                Method method = methods[i];
                if (method.getName().equals("setLayerType")) {
                    layerTypeMethod = method;
                    break;
                }
            }
            // If this throws, layerTypeMethod may already be set while this field stays null,
            // which is why enableSoftwareLayer checks both.
            layerTypeSoftwareField = WebView.class.getField("LAYER_TYPE_SOFTWARE");
        } catch (SecurityException e) {
            Log.i("Adwo", "SecurityException");
        } catch (NoSuchFieldException e) {
            Log.i("Adwo", "NoSuchFieldException");
        }
    }

    final AdInfo getAdConfig() {
        return this.adConfig;
    }

    AdWebView(Context context, AdInfo adInfo) {
        super(context);
        this.adConfig = adInfo;
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new AdWebViewClient(this));
        setWebChromeClient(new DialogChromeClient(this));
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setGeolocationEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setPluginsEnabled(true);
        settings.setSaveFormData(true);
        settings.setLightTouchEnabled(true);
        // Mode 0 turns on app cache, database and DOM storage; the static cache path is built once
        // from the package name and reused by every later view.
        if (AdConstants.appCacheSetting == 0) {
            settings.setAppCacheEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            // -1 is WebSettings.LOAD_DEFAULT; 8388608 bytes is 8 × 1024 × 1024, an 8 MiB cache
            // limit.
            settings.setCacheMode(-1);
            settings.setAppCacheMaxSize(8388608L);
            if (AdConstants.appCachePath == null) {
                AdConstants.appCachePath = "/data/data/" + getContext().getPackageName() + "/cache";
            }
            settings.setAppCachePath(AdConstants.appCachePath);
        }
        setOnTouchListener(new ZoomTouchListener(this));
        // Bound from API 17 on only: before it a page could reach any Java object through the bound one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addJavascriptInterface(new WebViewHolder(this), "adwo");
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // createInstance must run before getInstance, which throws if no instance exists yet.
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().sync();
        enableSoftwareLayer(this);
    }

    private static void enableSoftwareLayer(WebView webView) {
        if (layerTypeMethod == null || layerTypeSoftwareField == null) {
            Log.i("Adwo", "Set Layer is not supported");
            return;
        }
        try {
            Log.i("Adwo", "Set Layer is supported");
            // Calls setLayerType(LAYER_TYPE_SOFTWARE, null); the field is static, so the object
            // passed to getInt is ignored. Failures are only logged and leave the default layer.
            layerTypeMethod.invoke(webView, Integer.valueOf(layerTypeSoftwareField.getInt(WebView.class)), null);
        } catch (InvocationTargetException e) {
            Log.i("Adwo", "Set InvocationTargetException");
        } catch (IllegalArgumentException e) {
            Log.i("Adwo", "Set IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.i("Adwo", "Set IllegalAccessException");
        }
    }

    @Override // android.view.KeyEvent.Callback
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is consumed here; the direct parent must be an AdDisplay, or the cast throws
        // ClassCastException.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((AdDisplay) getParent()).dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    // No popup dialog is kept by this view.
    static Dialog getPopupDialog(AdWebView view) {
        return null;
    }

    static void stopRecording(AdWebView view) {
        if (view.recorder != null) {
            view.recorder.stopRecording();
            view.recorder = null;
        }
    }

    /**
     * The expanded view lives in the dialog, so both references are cleared together; a second
     * call finds dialog null and does nothing.
     */
    static void dismissDialog(AdWebView view) {
        if (view.dialog != null) {
            view.dialog.dismiss();
            view.dialog = null;
            view.expandedView = null;
        }
    }

    static void onAdShown(AdWebView view) {
        Context context = view.getContext();
        try {
            // A non-Activity context returns from the whole method here, so no show count is
            // updated for this call.
            if (!(view.getContext() instanceof Activity)) {
                Log.e("Adwo", "The context param must be an instance of Activity.");
                return;
            }
            view.orientation = ((Activity) context).getResources().getConfiguration().orientation;
            // 1 for landscape, 0 otherwise
            int landscape = 0;
            if (view.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                landscape = 1;
            }
            // Tells the page the ad is on screen; any exception in this block is printed and
            // counting still goes on.
            view.loadUrl("javascript:adwoFSAdHasShown(" + landscape + ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // In-memory show count per ad
        if (AdConstants.adShowCounts.containsKey(view.adConfig.adId)) {
            // Unboxes the stored count; an ad already shown twice goes to 3.
            int count = (Integer) AdConstants.adShowCounts.get(view.adConfig.adId);
            count++;
            AdConstants.adShowCounts.put(view.adConfig.adId, count);
        } else {
            AdConstants.adShowCounts.put(view.adConfig.adId, 1);
        }
        // Persisted show count for today
        AdConstants.currentDate = AdConstants.dateFormat.format(new Date());
        int dailyCount = AdPreferences.getDailyCount(view.getContext(), AdConstants.currentDate);
        // Zero means nothing is stored for today's date, so earlier days' counts are cleared and
        // today starts at 1.
        if (dailyCount == 0) {
            AdPreferences.clearDailyCounts(view.getContext());
            dailyCount = 1;
            AdPreferences.setDailyCount(AdConstants.currentDate, 1, view.getContext());
        } else {
            dailyCount++;
            AdPreferences.setDailyCount(AdConstants.currentDate, dailyCount, view.getContext());
        }
        // A limit of zero or less never sets the flag; with limit 5, the fifth show today sets it
        // because 5 >= 5.
        if (AdConstants.dailyShowLimit > 0 && dailyCount >= AdConstants.dailyShowLimit) {
            AdConstants.showLimitReached = 1;
        }
        // Each key present in preferences marks this ad as matched; several matches all write the
        // same id.
        if (view.adConfig.matchKeys != null && view.adConfig.matchKeys.size() > 0) {
            for (String key : (List<String>) view.adConfig.matchKeys) {
                if (AdPreferences.containsEntry(view.getContext(), key)) {
                    AdPreferences.matchedAdId = view.adConfig.adId;
                }
            }
        }
        // Persisted show count per ad
        String adKey = String.valueOf(view.adConfig.adStatus);
        // The key is adStatus as text, not adId, so ads with the same status share one count; 0
        // means nothing stored yet.
        int adCount = AdPreferences.getAdShowCount(view.getContext(), adKey);
        if (adCount == 0) {
            AdPreferences.setAdShowCount(adKey, 1, view.getContext());
            return;
        }
        adCount++;
        AdPreferences.setAdShowCount(adKey, adCount, view.getContext());
    }
}
