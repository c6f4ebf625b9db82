/*
 * Runs banner actions keyed by message code on the Looper of the thread that created it. The
 * actions stop video and vibration, start sound plays, restore the banner after an expanded view,
 * and poll recording loudness. Every case reaches the banner through the webView field.
 */
package com.elrivo.adwoad;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

final class WebViewHandler extends Handler {
	static final int STOP_VIBRATOR = 1;
	static final int PLAY_AUDIO =2;
	static final int RESUME_AD =3;
	static final int STOP_DETECT_LOCATION = 4;
	static final int STOP_VIDEO = 5;
	static final int REQUEST_AUDIO_POWER = 6;
	
	BannerWebView webView;

	WebViewHandler(BannerWebView webView) {
		super();
		this.webView = webView;
	}

	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case WebViewHandler.STOP_VIDEO:
			webView.stopVideo();
			webView.setVisibility(View.VISIBLE);
			BannerWebView.audioPlaying = false;
			break;
			
		case WebViewHandler.STOP_DETECT_LOCATION:
			AdManager.getInstance(webView.getContext()).stop();
			break;

		case WebViewHandler.STOP_VIBRATOR:
			if (webView.vibrator != null){
				webView.vibrator.cancel();
				webView.vibrator = null;
			}
			BannerWebView.audioPlaying = false;
			break;

		case WebViewHandler.PLAY_AUDIO:
			BannerWebView.audioPlaying = true;
			String url = (String) msg.obj;
			new AudioPlayerThread(this, url).start();
			// Counted after the thread starts; AudioCompletionListener compares this count with
			// repeatCount to decide on another play.
			webView.currentRepeat++;
			break;
			
		case WebViewHandler.RESUME_AD:
			try{
				AdwoAdView parentView = (AdwoAdView)webView.getParent();
				int adHeight = parentView.getAdHeight();
				int adWidth  = parentView.getAdWidth();
				
				AdListener listener = parentView.getListener();
				if(listener != null)
					listener.onDismissScreen();
				
				
				// Sizes the banner to the parent's ad width and height.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, adHeight);
				webView.setLayoutParams(params);
				
				Animation	animation = new TranslateAnimation(0.1f, 1f, 0.1f, 1f);  
				animation.setDuration(1000);
				
				webView.setAnimation(animation);
				webView.requestLayout();
				webView.loadUrl("javascript:adwoDoBannerRestoreComplete();");

				if (webView.restoreStartTime != 0) {
					// 保存横幅恢复耗时，并重置计时
					String key = String.valueOf(webView.config.retryCount) + "=" + webView.config.title + "=0";
					String value = String.valueOf(System.currentTimeMillis() - webView.restoreStartTime);
					AdFileUtils.saveRecord(key, value, webView.getContext()); 
					
					value = String.valueOf(AdConstants.recordPrefix) + "=" + AdConstants.recordInfix + "=" + webView.config.retryCount;
					
					AdFileUtils.saveRecord(webView.config.title, value, webView.getContext());
					
					webView.restoreStartTime = 0;
				}
			}catch(Exception e){
				e.printStackTrace();
			}			
			// Cleared whether or not the restore steps above threw.
			webView.config.finished = false;
			break;
			
		case REQUEST_AUDIO_POWER:
			if (webView.recorder == null)
				break;
			// Divides the recorder's peak by 32767, the 16-bit maximum, so a peak of 16384 gives
			// about 0.5.
			double power = webView.recorder.getMaxAmplitude()/32767D;
			webView.loadUrl("javascript:adwoFetchAudioPower("+power+");");
			// Reschedules itself every powerPollInterval ms; the loop ends at the first message
			// that finds recorder null.
			webView.handler.sendEmptyMessageDelayed(REQUEST_AUDIO_POWER,
				webView.powerPollInterval);
			break;

		default:
			break;
		}

	}
}
