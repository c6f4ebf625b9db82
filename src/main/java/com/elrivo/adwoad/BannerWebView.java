/*
 * Hosts an ad page in a WebView and holds the per-banner state that the handler and other classes
 * read and write directly: video, the expanded dialog, audio recording, sound repeats and
 * vibration. The constructor configures the view, creates a WebViewHandler on the constructing
 * thread, and starts loading the ad while the view is hidden. Static fields such as audioPlaying
 * are shared by every banner in the process. Detaching from the window queues stop requests to the
 * handler, drops the handler, and then closes the recorder and the dialog.
 */
package com.elrivo.adwoad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

final class BannerWebView extends WebView {
	
	AdState config;
	private AdController webViewClient;
	private AdwoJsInterface jsBridge;
	
	Vibrator vibrator;
	
	final AdState getConfig(){
		return config;
	}
	
	// For Video
	VideoView videoView;
	ExpandDialog dialog;
	ExpandedContentView expandedView;
	
	StringTokenizer tokenizer;
	 
	// for audio recording
	VoiceRecorder recorder;
	private BroadcastReceiver receiver;
	/**
	 * Plays per sound request; it starts at 1 and is set back to 1 after the last repeat.
	 */
	int repeatCount;
	/**
	 * Plays started so far; PLAY_AUDIO raises it as each play starts, and the last completion sets
	 * it back to 0.
	 */
	int currentRepeat;
	/**
	 * Milliseconds between amplitude polls while recording; 50 gives about 20 readings a second.
	 */
	int powerPollInterval;

	/**
	 * Static, so a sound playing in one banner counts as playing for all banners.
	 */
	static boolean audioPlaying;

	static ScaleAnimation scaleAnimation;
	
	static long lastTime;
	static int pendingId;
 
	/**
	 * Nonzero while a restore is being timed; RESUME_AD saves the elapsed time and sets it back to
	 * 0.
	 */
	long restoreStartTime;
	
	static{
		audioPlaying = false;
		// Grows to 1.5 times the size on both axes, with the pivot at the view's own centre.
		scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
		lastTime=0;
		pendingId = -1;
	}
	
	
	static String lastUrl = null;

	// The ad shown in the in-ad browser: set when a banner link opens it, read when it closes.
	static boolean adShowing = false;
	static String currentAdId = null;
	static String currentAdTag = null;
	static long adShowTime = 0;
	static boolean vibrating = false;

	/**
	 * The calendar that the page's reminders are written into.
	 */
	long reminderTarget = 1;
	 
	
	/**
	 * 主线程handler
	 */
	Handler handler;
	
	// 执行反射机制方法
	private static Method setLayerTypeMethod;
	private static Field layerTypeSoftwareField;
	static {
		initLayerTypeReflection();
	}
	
	/**
	 * Looking the API up by reflection lets the class load where setLayerType or
	 * LAYER_TYPE_SOFTWARE is absent; in that case one or both fields stay null.
	 */
	private static void initLayerTypeReflection() {
		try {
			// 获得 setLayerType() 方法
			for (Method m : WebView.class.getMethods()) {
				if (m.getName().equals("setLayerType")) {
					setLayerTypeMethod = m;
					break;
				}
			}
			
			// getField also finds the public constant that WebView inherits from View.
			layerTypeSoftwareField = WebView.class.getField(
					"LAYER_TYPE_SOFTWARE");
			
		} catch (SecurityException e) {
			Log.i("Adwo", "SecurityException");
		} catch (NoSuchFieldException e) {
			Log.i("Adwo", "NoSuchFieldException");
		}
	}
	
	@SuppressWarnings("deprecation")
	private static void applySoftwareLayer(WebView webview) {
		// Only logs unless both reflective lookups succeeded.
		if (setLayerTypeMethod != null 
				&& layerTypeSoftwareField != null) {
			try {
				// 通过反射将webview设为软件渲染层
				Log.i("Adwo", "Set Layer is supported");
				// The field is static, so the object passed to getInt is ignored; the null is the
				// paint argument, which leaves the default paint.
				setLayerTypeMethod.invoke(webview,
						layerTypeSoftwareField.getInt(WebView.class), null);
			} catch (InvocationTargetException e) {
				Log.i("Adwo", "Set InvocationTargetException");
			} catch (IllegalArgumentException e) {
				Log.i("Adwo", "Set IllegalArgumentException");
			} catch (IllegalAccessException e) {
				Log.i("Adwo", "Set IllegalAccessException");
			}
		}
		else{
			Log.i("Adwo", "Set Layer is not supported");
		}
	}
	
	/**
	 * Clearing the recorder also ends REQUEST_AUDIO_POWER polling, which stops rescheduling once
	 * recorder is null.
	 */
	void stopAudio() {
		if (recorder != null) {
			recorder.stopRecording();
			recorder = null;
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled") BannerWebView(AdState payload, Context context) {
		
		// super constructor must called in the first place.
		super(context);
		 
		webViewClient = new AdController(this);
		jsBridge = new AdwoJsBridge(this);
		config = payload;

		BannerWebView bannerWebView = this;
		// the time lag when poll audio max amplitude
		powerPollInterval = 50; 
		recorder = null;
		tokenizer = null;
		videoView = null;
		vibrator = null;
		repeatCount = 1;
		currentRepeat = 0;
		
		bannerWebView.setFocusableInTouchMode(true);
		
		bannerWebView.getSettings().setJavaScriptEnabled(true);
		bannerWebView.setWebViewClient(webViewClient);
		bannerWebView.setWebChromeClient(new DialogChromeClient(bannerWebView));
		
		bannerWebView.getSettings().setLoadsImagesAutomatically(true);
		bannerWebView.getSettings().setPluginsEnabled(true);
		bannerWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		bannerWebView.getSettings().setSaveFormData(false);
		bannerWebView.getSettings().setSavePassword(false);
		bannerWebView.getSettings().setRenderPriority(RenderPriority.HIGH);
		bannerWebView.getSettings().setLightTouchEnabled(true);
		bannerWebView.getSettings().setAppCacheEnabled(true);
		bannerWebView.getSettings().setDatabaseEnabled(true);
		bannerWebView.getSettings().setDomStorageEnabled(true);
		
		bannerWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 8192*1024 bytes is 8 MB of application cache.
		bannerWebView.getSettings().setAppCacheMaxSize(8192*1024);
		// The path is computed once and then shared by later banners through AdConstants.
		if(AdConstants.appCachePath == null)
			AdConstants.appCachePath = "/data/data/" + bannerWebView.getContext().getPackageName() + "/cache";
		
		bannerWebView.getSettings().setAppCachePath(AdConstants.appCachePath);
		
		bannerWebView.getSettings().setBuiltInZoomControls(false);
		bannerWebView.getSettings().setSupportZoom(false);
		bannerWebView.getSettings().setGeolocationEnabled(true);
		bannerWebView.getSettings().setBlockNetworkImage(true);
		bannerWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		bannerWebView.requestFocusFromTouch();
		bannerWebView.setAnimationCacheEnabled(true);
		bannerWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		bannerWebView.setVerticalScrollBarEnabled(false);
		bannerWebView.setHorizontalScrollBarEnabled(false);
		bannerWebView.setBackgroundColor(Color.TRANSPARENT);

		CookieManager.getInstance().setAcceptCookie(true);
		
		// createInstance must run before getInstance, which has no instance to return otherwise.
		CookieSyncManager.createInstance(bannerWebView.getContext()); 
        CookieSyncManager.getInstance().sync();
        
        if (!AdConstants.initialScaleDisabled) {
        	// Scales a 320-wide page to the banner width: density 1.5 and bannerWidth 320 give
        	// 1.5, so setInitialScale receives 150, a percentage.
        	double scaleFactor = (AdConstants.density * AdConstants.bannerWidth) / 320D;
        	bannerWebView.setInitialScale((int)(scaleFactor * 100));
        }
		
        // Created here, so its messages run on the Looper of the thread running this constructor.
        handler = new WebViewHandler(this);
		// Bound from API 17 on only: before it a page could reach any Java object through the bound one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			bannerWebView.addJavascriptInterface(jsBridge, "adwo");
		}
		
        if (config != null){
        	bannerWebView.setFocusable(true);
        	bannerWebView.setClickable(true);    
        	// The ad stays hidden while it loads; STOP_VIDEO is one of the places that shows it
        	// again.
        	bannerWebView.setVisibility(View.GONE); 
            
        	try{
        		if (config.adId != null) {        	
        			bannerWebView.loadUrl(config.adId);
        		} else {
        			bannerWebView.setVisibility(View.GONE);
        		}
        	}catch (Exception e) {
        		e.printStackTrace();
        	}        	
        }
        
        applySoftwareLayer(bannerWebView);
	}	
	
	@Override
	protected final void onDetachedFromWindow() {
		// All later steps share one try, so an exception skips every step after it.
		super.onDetachedFromWindow();
		
		try{
			AdManager.getInstance(getContext()).stop();
			// Both messages are queued before the field is cleared; each queued message keeps its
			// own reference to the handler, so they are still delivered.
			handler.sendEmptyMessage(WebViewHandler.STOP_VIBRATOR);
			handler.sendEmptyMessage(WebViewHandler.STOP_VIDEO);
			// Drops queued replays so no sound starts after detaching.
			handler.removeMessages(WebViewHandler.PLAY_AUDIO);
			handler = null;
			stopAudio();
			
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}	

	void stopVideo() {
		if (videoView != null) {
			videoView.stopPlayback();
			// The parent must be an AdwoAdView; a failed cast or removal is ignored, and the
			// reference is dropped either way.
			try{
				AdwoAdView parentView = (AdwoAdView)getParent();
				parentView.removeView(videoView);
			}catch(Exception e){}
			videoView = null;
		}
	}

	BroadcastReceiver getReceiver() {
		return receiver;
	}

	// 从tokenizer依次读取 x、y、宽、高及附加参数（格式为 名称_值），并显示展开对话框
	void showExpandedDialog(String source) {
		// Nothing is shown unless a tokenizer was set beforehand.
		if (tokenizer != null) {
			int x = 0;
			int y = 0;
			int width = 320;
			int height = 320;
			String extra = null;
			try {
				String token = tokenizer.nextToken();
				// Reads the text after the first underscore; Integer.decode accepts hex and octal,
				// so x_0x10 gives 16 and x_010 gives 8.
				x = Integer.decode(token.substring(token.indexOf("_") + 1));
				token = tokenizer.nextToken();
				y = Integer.decode(token.substring(token.indexOf("_") + 1));
				token = tokenizer.nextToken();
				width = Integer.decode(token.substring(token.indexOf("_") + 1));
				token = tokenizer.nextToken();
				height = Integer.decode(token.substring(token.indexOf("_") + 1));
				token = tokenizer.nextToken();
				extra = token.substring(token.indexOf("_") + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				expandedView = new ExpandedContentView(getContext(), this, width, height, source, extra, config.retryCount);
				// An existing dialog is reused with the new content, and its window is not moved
				// to x and y.
				if (dialog != null) {
					dialog.setContentView(expandedView, new RelativeLayout.LayoutParams(expandedView.getContentWidth(),
							expandedView.getContentHeight() + expandedView.getExtraHeight()));
					dialog.setExpandedView(expandedView);
					expandedView.setDialog(dialog);
					dialog.show();
					return;
				}
				dialog = new ExpandDialog(getContext(), expandedView, expandedView.getContentWidth(),
						expandedView.getContentHeight(), expandedView.getExtraHeight());
				expandedView.setDialog(dialog);
				Window window = dialog.getWindow();
				WindowManager.LayoutParams attributes = window.getAttributes();
				attributes.x = x;
				attributes.y = y;
				// Turns off dimming behind the dialog, so the app stays fully visible around it.
				attributes.dimAmount = 0.0f;
				window.setAttributes(attributes);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Lets the user pick an image for the ad with the given id.
	void adPickImage(String adId) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("adId", adId);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
		if (!(getContext() instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		getContext().startActivity(intent);
	}

	void clearDialog(ExpandDialog closedDialog) {
		// With the dialog forgotten, the next showExpandedDialog builds a new one.
		dialog = null;
	}

}
