/*
 * Shows an ad page in a single full-screen browser window laid over the current activity.
 * getInstance stores the context statically and builds the window once: a root container holding a
 * web container, where the web view sits above a toolbar of close, reload, forward and back
 * buttons. show loads a URL, sizes the views to the screen, pins the orientation and adds the root
 * through the WindowManager. close blanks the page, records display time, stops audio polling,
 * recording and dialogs, removes the window, restores orientation and drops the instance.
 * Listener, handler and task classes use the package-visible fields here.
 */
package com.elrivo.adwoad;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

final class FullScreenAdWindow {
	/**
	 * The status bar height comes from the top of the visible display frame; a top of 0, or a
	 * context that is not an Activity, leaves 30 pixels, which show subtracts from the screen
	 * height.
	 */
	private FullScreenAdWindow(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		this.displayMetrics = metrics;

		try {
			Rect rect = new Rect();
			Window win = ((Activity) context).getWindow(); // Get the Window
			win.getDecorView().getWindowVisibleDisplayFrame(rect);
			if (rect.top == 0) {
				modeStatusBarHeight = 30;
			} else {
				modeStatusBarHeight = rect.top;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.close();

		Context webViewContext = FullScreenAdWindow.context;
		DisplayMetrics displayMetrics = metrics;
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		FullScreenAdWindow adWindow = this;

		float outerEdge;
		int innerHeight;

		adWindow.close();

		adWindow.webContainer = new RelativeLayout(webViewContext);
		adWindow.webContainer.setGravity(Gravity.CENTER_VERTICAL);

		// 1.Initiate WebView.
		adWindow.webView = new AdBrowserView(adWindow, webViewContext);
		adWindow.webView.setId(adWindow.webViewId);

		// A 5-pixel bar pinned at the top-left of the web view; AdChromeClient moves it and hides
		// it at 100 percent.
		adWindow.loadingProgress = new ProgressBar(webViewContext,
				null, android.R.attr.progressBarStyleHorizontal);
		adWindow.loadingProgress
				.setLayoutParams(new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.MATCH_PARENT, 5, 0, 0));
		adWindow.webView.addView(adWindow.loadingProgress);

		// Navigation events go to AdBrowserHolder, JavaScript dialogs and progress to
		// AdChromeClient; both hold this window.
		adWindow.webView.setWebViewClient(new AdBrowserHolder(adWindow));
		adWindow.webView.setWebChromeClient(new AdChromeClient(adWindow));
		adWindow.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		adWindow.webView.setVerticalScrollBarEnabled(false);
		adWindow.webView.setHorizontalScrollBarEnabled(false);

		// Enable cookie:
		CookieManager.getInstance().setAcceptCookie(true);

		WebSettings webSettings = adWindow.webView.getSettings();

		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setGeolocationEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setLightTouchEnabled(true);

		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);

		// The cache path is built once from the package name and stored in AdConstants, so later
		// windows reuse it.
		if (AdConstants.appCachePath == null) {
			AdConstants.appCachePath = "/data/data/"
					+ webViewContext.getPackageName() + "/cache";
		}
		webSettings.setAppCachePath(AdConstants.appCachePath);

		// Enable cookie:
		CookieManager.getInstance().setAcceptCookie(true);
		CookieSyncManager.createInstance(webViewContext);
		CookieSyncManager.getInstance().sync();

		// Software rendering is requested through reflection, so this also runs where setLayerType
		// does not exist.
		enableSoftwareLayer(adWindow.webView);

		// Zoom in out via two fingers:
		adWindow.webView
				.setOnTouchListener(new PinchZoomListener(adWindow));
		// 2.Bind the JS interface and the WebView, from API 17 on only: before it a page could
		// reach any Java object through the bound one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			adWindow.webView.addJavascriptInterface(new BrowserCallback(
					adWindow), "adwo");
		}
		// Put the webView into webContainer:
		adWindow.webContainer.addView(adWindow.webView);

		// 3.initiate the Toolbar:
		adWindow.toolbar = new RelativeLayout(webViewContext);
		adWindow.toolbar
				.setBackgroundResource(17301658);

		// 4.initiate the Buttons:
		// closeButton:
		adWindow.closeButton = new ImageButton(webViewContext);
		adWindow.closeButton
				.setBackgroundResource(17301527);
		adWindow.closeButton
				.setOnClickListener(new CloseClickListener(adWindow));
		// forwardButton:
		adWindow.forwardButton = new ImageButton(
				webViewContext);
		// Forward and back start invisible but keep their space, so the chain of LEFT_OF rules
		// still lays out.
		adWindow.forwardButton.setVisibility(View.INVISIBLE);
		adWindow.forwardButton
				.setBackgroundResource(17301538);
		adWindow.forwardButton
				.setOnClickListener(new ForwardClickListener(adWindow));
		// backButton:
		adWindow.backButton = new ImageButton(webViewContext);
		adWindow.backButton.setVisibility(View.INVISIBLE);
		adWindow.backButton
				.setBackgroundResource(17301541);
		adWindow.backButton
				.setOnClickListener(new BackClickListener(adWindow));
		// reloadButton:
		adWindow.reloadButton = new ImageButton(
				webViewContext);
		adWindow.reloadButton
				.setBackgroundResource(17301599);
		adWindow.reloadButton
				.setOnClickListener(new ReloadClickListener(adWindow));

		outerEdge = 8f;

		// Button size is a sixteenth of the width when the screen is not taller than wide, an
		// eighth otherwise: 720 wide in portrait gives 90, 1280 wide in landscape gives 80.
		if (height <= width) {
			innerHeight = (int) (width / (outerEdge * 2));
		} else {
			innerHeight = (int) (width / outerEdge);
		}

		// The reload button's side gaps are a button plus a third, by integer division: 90 + 30 =
		// 120.
		int rectMargin = (int) (innerHeight + innerHeight / 3);

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				innerHeight, innerHeight);
		// Buttons are chained right to left by ID: close at the right edge, reload left of close,
		// forward left of reload, back left of forward.
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		adWindow.closeButton.setId(adWindow.closeButtonId);
		closeParams.setMargins(0, 0, 0, 0);
		adWindow.toolbar.addView(adWindow.closeButton, closeParams);

		RelativeLayout.LayoutParams reloadParams = new RelativeLayout.LayoutParams(
				innerHeight, innerHeight);
		reloadParams.addRule(RelativeLayout.LEFT_OF,
				adWindow.closeButtonId);
		adWindow.reloadButton.setId(adWindow.reloadButtonId);
		reloadParams.setMargins(rectMargin, 0, rectMargin, 0);
		adWindow.toolbar.addView(adWindow.reloadButton,
				reloadParams);

		RelativeLayout.LayoutParams forwardParams = new RelativeLayout.LayoutParams(
				innerHeight, innerHeight);
		forwardParams.addRule(RelativeLayout.LEFT_OF,
				adWindow.reloadButtonId);
		adWindow.forwardButton.setId(adWindow.forwardButtonId);
		forwardParams.setMargins(rectMargin, 0, 0, 0);
		adWindow.toolbar.addView(adWindow.forwardButton,
				forwardParams);

		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				innerHeight, innerHeight);
		adWindow.backButton.setId(adWindow.backButtonId);
		backParams.addRule(RelativeLayout.LEFT_OF,
				adWindow.forwardButtonId);
		backParams.setMargins(0, 0, 0, 0);
		adWindow.toolbar.addView(adWindow.backButton, backParams);

		RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, innerHeight);
		// The toolbar sits at the bottom of the web container, below the web view.
		toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		toolbarParams.addRule(RelativeLayout.BELOW, adWindow.webViewId);
		adWindow.webContainer.addView(adWindow.toolbar,
				toolbarParams);

		// The toolbar swings from -90 degrees to level over 500 ms, pivoting on its top-right
		// corner.
		RotateAnimation rotateAnimation = new RotateAnimation(-90.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0f);
		rotateAnimation.setDuration(500);
		adWindow.toolbar.setAnimation(rotateAnimation);

		// 5.Initiate the windowsContainer:
		if (adWindow.windowContainer != null) {
			adWindow.windowContainer
					.removeView(adWindow.webContainer);
		}
		// The root view that show hands to the WindowManager.
		adWindow.windowContainer = new RelativeLayout(webViewContext);
		adWindow.windowContainer.addView(adWindow.webContainer);
	}

	/**
	 * All steps share one try block, so a failure at any step skips the rest, including the reset
	 * of instance.
	 */
	final void close() {
		try {
			webView.loadData(
					"<html><body></body></html>", "text/html", (String) null);
			webView.clearHistory();
			webView.clearView();
			BannerWebView.adShowing = false;
			// Only after a successful show: writes the milliseconds since the ad appeared under
			// its ID and tag, plus a second record keyed by the tag.
			if (adShown) {
				AdFileUtils.saveRecord(BannerWebView.currentAdId + "=" + BannerWebView.currentAdTag,
						String.valueOf(System.currentTimeMillis() - BannerWebView.adShowTime),
						context);
				AdFileUtils.saveRecord(BannerWebView.currentAdTag,
						AdConstants.recordPrefix + "=" + AdConstants.recordInfix + "=" + BannerWebView.currentAdId,
						context);
			}

			// Removing the queued message ends AudioPowerHandler2's polling before the recorder it
			// reads is released.
			handler.removeMessages(WebViewHandler.REQUEST_AUDIO_POWER);
			stopRecording();
			dismissDialog();
			if (windowManager != null) {
				windowManager.removeView(windowContainer);
			}

			// Orientation is restored on the UI thread; clearing instance makes the next
			// getInstance build a new window.
			Activity activity = (Activity) context;
			activity.runOnUiThread(new OrientationRestoreTask(this, activity));
			instance = null;
		} catch (Exception e) {
			// Failures while tearing down are ignored.
		}
	}

	private ExpandedContentView expandedView;
	private DisplayMetrics displayMetrics;
	private static FullScreenAdWindow instance;
	private int modeStatusBarHeight = 30;
	/**
	 * The activity's requested orientation, saved by OrientationLockTask and put back by
	 * OrientationRestoreTask; -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED.
	 */
	int requestedOrientation = -1;
	/**
	 * Milliseconds between amplitude reports sent to the page.
	 */
	int audioPollInterval = 50;
	Handler handler = new AudioPowerHandler2(this);
	/**
	 * Set only once show has added the window; close writes display records only when it is true.
	 */
	private boolean adShown;
	private int pendingCode;
	private int pendingFlags;
	private int closeButtonId = 600;
	private int backButtonId = 601;
	private int reloadButtonId = 602;
	private int forwardButtonId = 603;
	/**
	 * The context passed to the latest getInstance call; the JavaScript dialogs are built on it.
	 */
	static Context context;
	/**
	 * Set once by the static initializer; stays null where the platform lacks the method, which
	 * makes enableSoftwareLayer do nothing.
	 */
	private static Method layerTypeMethod;
	private int webViewId = 602;
	private static Field layerSoftwareField;
	/**
	 * Set only by show and nulled when adding the window fails, so close removes the root only
	 * after it was added.
	 */
	private WindowManager windowManager;
	RelativeLayout windowContainer;
	WebView webView;
	RelativeLayout webContainer;
	RelativeLayout toolbar;
	ImageView closeButton;
	ImageView backButton;
	private ImageView reloadButton;
	ImageView forwardButton;
	static FullScreenAdListener adListener;
	private ExpandDialog dialog;
	VoiceRecorder audioRecorder;
	ProgressBar spinnerBar;
	ProgressBar loadingProgress;
	StringTokenizer tokenizer;

	static {
		try {
			// Matching by name needs no parameter types; the first setLayerType found is kept.
			Method[] methods = WebView.class.getMethods();
			int length = methods.length;

			for (int i = 0; i < length; ++i) {
				Method method = methods[i];
				if (method.getName().equals("setLayerType")) {
					layerTypeMethod = method;
					break;
				}
			}

			layerSoftwareField = WebView.class.getField("LAYER_TYPE_SOFTWARE");
		} catch (SecurityException e) {
			Log.i("Adwo", "SecurityException");
		} catch (NoSuchFieldException e) {
			Log.i("Adwo", "NoSuchFieldException");
		}

	}

	private static void enableSoftwareLayer(WebView webView) {
		if (layerTypeMethod != null && layerSoftwareField != null) {
			try {
				Log.i("Adwo", "Set Layer is supported");
				// The field is static, so the object passed to getInt is ignored; null goes in as
				// the Paint argument.
				layerTypeMethod.invoke(webView, new Object[]{Integer.valueOf(layerSoftwareField.getInt(WebView.class)), null});
			} catch (InvocationTargetException e) {
				Log.i("Adwo", "Set InvocationTargetException");
			} catch (IllegalArgumentException e) {
				Log.i("Adwo", "Set IllegalArgumentException");
			} catch (IllegalAccessException e) {
				Log.i("Adwo", "Set IllegalAccessException");
			}
		} else {
			Log.i("Adwo", "Set Layer is not supported");
		}

	}

	/**
	 * The context is replaced on every call, but the window is built only on the first call after
	 * a close.
	 */
	static FullScreenAdWindow getInstance(Context context) {
		FullScreenAdWindow.context = context;
		if (instance == null) {
			instance = new FullScreenAdWindow(context);
		}

		return instance;
	}

	/**
	 * Stores the slot, type and alignment, blocks network images and loads the URL before sizing
	 * the views.
	 */
	final void show(Context context, String url, int slot, int type, short alignment) {
		this.adSlot = slot;
		this.animationType = type;
		this.adAlignment = alignment;
		this.webView.getSettings().setBlockNetworkImage(true);
		this.webView.clearHistory();

		this.webView.loadUrl(url);
		// The web view leaves room for the status bar and toolbar: 1280 high and 720 wide with a
		// 50-pixel bar gives 1230, buttons of 90 and a web view of 720 by 1140.
		int height = this.displayMetrics.heightPixels - this.modeStatusBarHeight;
		int width = this.displayMetrics.widthPixels;
		float ratio;
		if (height <= width) {
			ratio = 16.0F;
		} else {
			ratio = 8.0F;
		}

		int innerHeight = (int) ((float) width / ratio);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height - innerHeight);
		this.webView.setLayoutParams(params);
		this.webView.requestLayout();
		// Same rules as the constructor, recomputed from displayMetrics; the float third truncates
		// alike, 80 + 26.67 giving 106.
		int rectMargin = (int) ((float) innerHeight + (float) innerHeight / 3.0F);
		params = new RelativeLayout.LayoutParams(innerHeight, innerHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 0, 0, 0);
		this.closeButton.setLayoutParams(params);
		this.closeButton.requestLayout();
		params = new RelativeLayout.LayoutParams(innerHeight, innerHeight);
		params.addRule(RelativeLayout.LEFT_OF, this.closeButtonId);
		params.setMargins(rectMargin, 0, rectMargin, 0);
		this.reloadButton.setLayoutParams(params);
		this.reloadButton.requestLayout();
		params = new RelativeLayout.LayoutParams(innerHeight, innerHeight);
		params.addRule(RelativeLayout.LEFT_OF, this.reloadButtonId);
		params.setMargins(rectMargin, 0, 0, 0);
		this.forwardButton.setLayoutParams(params);
		this.forwardButton.requestLayout();
		params = new RelativeLayout.LayoutParams(innerHeight, innerHeight);
		params.addRule(RelativeLayout.LEFT_OF, this.forwardButtonId);
		params.setMargins(0, 0, 0, 0);
		this.backButton.setLayoutParams(params);
		this.backButton.requestLayout();
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, innerHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.toolbar.setLayoutParams(params);
		this.toolbar.requestLayout();

		try {
			Activity activity = (Activity) context;
			// For a finishing activity only an error is logged and no window is added.
			if (activity.isFinishing()) {
				Log.e("Adwo", "The context is not active.");
			} else {
				// OrientationLockTask saves and pins the activity's orientation on the UI thread.
				activity.runOnUiThread(new OrientationLockTask(this, activity));
				this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				// windowParams covers the screen as a translucent application window; the resize
				// mode makes the keyboard shrink the window rather than cover it.
				WindowManager.LayoutParams layoutParams = this.windowParams;
				layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
				this.windowManager.addView(this.windowContainer, layoutParams);
				adShown = true;
			}
		} catch (Exception e) {
			Log.e("Adwo", "Adwo Ad window Exception...");
			e.printStackTrace();
			// A window that was not added is not removed on close.
			this.windowManager = null;
		}
	}

	int adSlot = -1;
	private WindowManager.LayoutParams windowParams;
	int animationType = 1;
	short adAlignment = 0;

	{
		// Runs when the object is created, before the constructor body, so windowParams is ready
		// by the time show uses it.
		windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				PixelFormat.TRANSLUCENT);
	}
	/**
	 * Clearing the reference also stops AudioPowerHandler2 from re-posting, since it checks for
	 * null.
	 */
	final void stopRecording() {
		if (this.audioRecorder != null) {
			this.audioRecorder.stopRecording();
			this.audioRecorder = null;
		}

	}
	/**
	 * The dialog and its expanded view are cleared together, so a second call does nothing.
	 */
	final void dismissDialog() {
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
			this.expandedView = null;
		}

	}
}
